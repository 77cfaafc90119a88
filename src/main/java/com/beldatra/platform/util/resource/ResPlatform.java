/*
 * Supplies the default text for each message key that ResPlatformUtil looks up through
 * ResourceBundle.getBundle under this class's name. The base bundle serves whenever no more
 * specific locale bundle matches. A locale bundle such as ResPlatform_zh_CN falls back to it for
 * any key it lacks. Callers read the values with getString, so each value here must be a String.
 */
package com.beldatra.platform.util.resource;

import java.util.ListResourceBundle;

/**
 * English-US Resource Bundle for IFIS platform.
 * <p>
 * File Name : ResPlatform.java
 * </p><p>
 * Class Name : com.beldatra.platform.util.resource.ResPlatform
 * </p>
 */
public class ResPlatform extends ListResourceBundle {
    
    /**
     * ListResourceBundle calls this when it first loads the bundle and builds its key lookup from
     * the pairs. It hands back the shared static array itself, so any change to that array reaches
     * every later load.
     */
    protected Object[][] getContents() {
        return contents;
    }
        
    /**
     * Each row is a key followed by its text, and the trailing number comment is the row's
     * position. Each key and value must be non-null. A key found in no bundle makes getString
     * throw MissingResourceException. WrongInputChar ends with a colon and a space because
     * removeInvalid appends the invalid characters after it. FilePathLengthExceed and
     * FileExceedError state the limits that MAX_PATH_LEN (255) and FILE_SIZE_LIMIT (500 * 1024
     * bytes) enforce.
     */
    static final Object[][] contents  = {
        {"WrongInputChar", 
            "File name can not include the following invalid characters: "},                // 0             
        {"FilePathLengthExceed", 
            " The file full path ( including the suffix ) can not exceed 255 characters! "},// 1
        {"RepeatFileWarning",                           
                " already exists, overwrite it?"},                                          // 2
        {"SaveFile",                                    
                "Save File"},                                                               // 3
        {"SaveFileFailed",                              
                "Could not save file: "},                                                   // 4
        {"SaveFileError",                               
                "Error saving file"},                                                       // 5
        {"SaveFileErrorMsg",                            
                "(another program are using this file now, progress can not access)"},      // 6                                   
        {"ReadonlyFileWarning",                         
                "The file is exist and its attribute is readonly, "},                       // 7
        {"HiddenFileWarning",                           
                "The file is exist and its attribute is hidden, "},                         // 8
        {"ChooseAnotherFile",                           
                " please choose another filename. "},                                       // 9
        {"FileFormatError",                             
                "The file format is not correct, only txt and csv can save."},              // 10
        {"FileExceedError",         
                "The file size exceed 500 KB limited, can not open."},                      // 11
        {"JavaCallJsError",         
                "Java callback JavaScript method error."},                                  // 12
        {"FileWriteError",  
                "File written error, maybe the file access denied "
                + "or the disk doesn't have enough space."},                                // 13
        {"Filter.Home",             
                "Home"},                                                                    // 14
        {"CannotAccessDirectory",   
                "Can not access the folder, maybe the path is wrong or "
                + "the disk doesn't have enough space, please choose another path."},       // 15
        {"ReadFileError",
                "Could not read the file."},                                                // 16
        
    };
}
