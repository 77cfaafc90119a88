/*
 * Supplies Chinese text for the same keys as ResPlatform. getBundle picks this class when the
 * default locale is zh_CN, which setJreLanguage sets as Locale.CHINA when the page reports "cn".
 * ResPlatformUtil keeps the loaded bundle in a static field, so a locale change takes effect only
 * after release clears that field.
 */
package com.beldatra.platform.util.resource;

import java.util.ListResourceBundle;

/**
 * Chinese-CN Resource Bundle fo IFIS platform.
 * <p>
 * File Name : ResPlatform_zh_CN.java
 * </p><p>
 * Class Name : com.beldatra.platform.util.resource.ResPlatform_zh_CN
 * </p>
 */
public class ResPlatform_zh_CN extends ListResourceBundle {
    
    /**
     * Returns the shared static array from which ListResourceBundle builds its lookup, as in the
     * base bundle.
     */
    protected Object[][] getContents() {    
        return contents;    
    }
    
    /**
     * Keys and row order match ResPlatform, so the positions in the trailing comments line up
     * across both bundles. A key left out here would be served from the parent ResPlatform rather
     * than failing. WrongInputChar ends in a full-width colon and a space because removeInvalid
     * appends the invalid characters after it.
     */
    static final Object[][] contents  = {     
        {"WrongInputChar",          " 文件名不能含下列非法字符： "},                              // 0               
        {"FilePathLengthExceed",  
            "文件全路径（包括后缀）不能超过255个字符!"},                           // 1            
        {"RepeatFileWarning",   " 已经存在，是否覆盖？"},                                         // 2            
        {"SaveFile",                    "保存文件"},                                                // 3            
        {"SaveFileFailed",          "不能保存文件： "},                                             // 4            
        {"SaveFileError",       "保存出错"},                                                        // 5            
        {"SaveFileErrorMsg",    
            "（另一个程序正在使用此文件，进程无法访问）"},                          // 6                
        {"ReadonlyFileWarning",     
            "文件已经存在，其属性为只读，"},                                        // 7            
        {"HiddenFileWarning",       
            "文件已经存在，其属性为隐藏，"},                                        // 8            
        {"ChooseAnotherFile",   
            " 请选择其它的文件名。"},                                               // 9            
        {"FileFormatError",     
            "文件格式不正确，只能保存txt和csv格式的文件。"},                        // 10               
        {"FileExceedError",     
            "文件大小超过 500 KB 限制，无法打开。"},                                // 11           
        {"JavaCallJsError",
            "Java 回调 JavaScript 方法出错。"},                                     // 12           
        {"FileWriteError",      
            "文件写入失败，文件拒绝访问或磁盘空间不足。"},                          // 13           
        {"Filter.Home",
            "主目录"},                                                              // 14
        {"CannotAccessDirectory",   
            "无法访问文件夹，路径找不到或磁盘空间不足，请重新选择其它路径。"},      // 15
        {"ReadFileError",
            "无法读取文件。"},                                                      // 16
            
    }; 
}
