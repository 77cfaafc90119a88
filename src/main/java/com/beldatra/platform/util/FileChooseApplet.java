package com.beldatra.platform.util;

import com.beldatra.platform.util.resource.ResPlatformUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import sun.awt.AppContext;

/**
 * FileChooseApplet.java.
 *
 * Applet for choosing the save file.
 *
 */
public class FileChooseApplet extends JApplet{
	
    /**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Module name.
	 */
	private static final String moduleName = "FileChooseApplet";
	
	/**
	 * Save path.
	 */
	private String path = "C:\\Web LMT\\output\\mml\\"; //$NON-NLS-1$
	
	/**
	 * Save file name.
	 */
	private String filename = "C:\\Web LMT\\output\\mml\\default.txt";//$NON-NLS-1$
	
	/**
	 * Is checked the check box in applet or not.
	 */
	private Boolean chkBoxState = Boolean.FALSE;
	
	/**
	 * The file type in the save file.
	 */
	private String fileType;
	
	/**
	 * choose the type of the button, IE or Firefox.
	 */
	private String chooseType; // related with checkbox's checked status
	
	/**
	 * the client screen width.
	 */
	private int screenWidth = 0;
	
	/**
	 * the max length of the file name.
	 */
	private static final int MAX_PATH_LEN = 255;
	
	/**
	 * Init.
	 * Set the client's screen size, and display.
	 */
	public void init(){		
		
		new Thread(new GuardThreadPlatform()).start();
		
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    	screenWidth = d.width;
		
		JSObject win = JSObject.getWindow(this);
		win.call("setIEfocus");//$NON-NLS-1$
		
	}
	
	/**
	 * Switch the default locale to the language reported by the page.
	 */
	private void setJreLanguage() {
		DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, moduleName, "setJreLanguage()", "before setJreLanguage: "+Locale.getDefault());
		
		JSObject win = JSObject.getWindow(this);
		String lang  = (String) win.call("getLanguage");
		Locale newLocale = "cn".equalsIgnoreCase(lang) ? Locale.CHINA : Locale.US;
		
		if (!newLocale.equals(Locale.getDefault())) {
			DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, moduleName, "setJreLanguage()", "newLocale is not equals locale.getdefault "+Locale.getDefault());
			
			Locale.setDefault(newLocale); 
			
			AppContext.getAppContext().put("JComponent.defaultLocale", newLocale);
		}
		
		DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, moduleName, "setJreLanguage()", "after setJreLanguage: "+Locale.getDefault());
	}
	
	/**
	 * To check the system's file.encoding property and the server encoding, return if they are consistent. 
	 */
	private boolean isDefaultEncoding() {
		boolean defaultEncoding = false;
		JSObject win = JSObject.getWindow(this);
		String serverEncode = (String) win.call("getServerEncoding");
		String clientEncode = System.getProperty("file.encoding");
		if (clientEncode == null) {
			return true;
		}
		if ("".equals(serverEncode)) {
			defaultEncoding = true;
		} else if ("GBK".equalsIgnoreCase(serverEncode)) {
			if (clientEncode.equalsIgnoreCase(serverEncode) 
					||"GB18030".equalsIgnoreCase(clientEncode)
					||"GB13000".equalsIgnoreCase(clientEncode)
					||"GB2312".equalsIgnoreCase(clientEncode)) {
				defaultEncoding = true;
			} else {
				defaultEncoding = false;
			}
		} else {
			if (clientEncode.equalsIgnoreCase(serverEncode)) {
				defaultEncoding = true;
			} else {
				defaultEncoding = false;
			}
		}
		return defaultEncoding;
	}
	
	/**
	 * Set checkbox's state.
	 * @param chkBoxState checked the checkbox or not
	 */
	public void setChkBoxState(Boolean chkBoxState){
		this.chkBoxState = chkBoxState;
	}
	
	/**
	 * Get checkbox's state.
	 * @return checked the checkbox or not
	 */
	public Boolean getChkBoxState(){
		return this.chkBoxState;
	}
	
	/**
	 * Choose the file task.
	 * @param sPrefixType the prefix type
	 * @param sFilePrefix the prefix string
	 * @param sFormat the file format
	 * @param sChooseType the choose type(bIE or Firefox)
	 * @return true or false
	 */
	public boolean jsCallBack_chooseFileTask(final String sPrefixType,final String sFilePrefix,final String sFormat,
			final String sChooseType){

		GuardThreadPlatform.addRun(new Runnable(){
			public void run(){
				try{
					if(SwingUtilities.isEventDispatchThread()) {
						chooseFile(sPrefixType,sFilePrefix,sFormat,sChooseType);
					} else {
						Runnable doSwingWork = new Runnable() {
						    public void run() {
								chooseFile(sPrefixType,sFilePrefix,sFormat,sChooseType);
						    }
						};
						SwingUtilities.invokeLater(doSwingWork);
					}
				}catch (Exception e) {
					DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION, moduleName, 
							"jsCallBack_chooseFileTask", "chooseFile function ---" + e.getMessage());
				}
			}
		});
		return true;
	}
	
	/**
	 * Choose the file.
	 * @param sPrefixType the prefix type
	 * @param sFilePrefix the prefix string
	 * @param sFormat the file format
	 * @param sChooseType the choose type(bIE or Firefox)
	 * @return the choose file
	 */
	public String chooseFile(String sPrefixType, String sFilePrefix,
			String sFormat, String sChooseType){
		DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, 
				moduleName, "chooseFile", "----open fileChooser.showSaveDialog");
		ResPlatformUtil.release();
		setJreLanguage();
		String strFileName = null;
		File defaultSelectFilePath = null;
		boolean isDefaultEncoding = isDefaultEncoding();
		chooseType = sChooseType;
		
		// format the current date time
		if ("0".equals(sPrefixType)) {
			defaultSelectFilePath = new File(sFilePrefix + "_" + buildTimeString());
		}
		if ("1".equals(sPrefixType)) {
			defaultSelectFilePath = new File(sFilePrefix);
		}
		// used for decide if to stop the cycle.
		boolean showDlg = true;
		
		while (showDlg) {
			MyFileChooserPlatform fileChooser = new MyFileChooserPlatform(getPath(), null);
        
			fileChooser.setOpaque(true);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setSelectedFile(defaultSelectFilePath);
			fileChooser.setAcceptAllFileFilterUsed(false);
			ComponentEventListener.setComponentEvent(fileChooser, this, "javaCallRefreshLockScreen");
			
			// add file filter
			if ("ALL".equalsIgnoreCase(sFormat)) {
				fileChooser.addChoosableFileFilter(new ProgressFileFilterPlatform("txt", "text files(.txt)"));//$NON-NLS-1$
				fileChooser.addChoosableFileFilter(new ProgressFileFilterPlatform("csv", "csv files(.csv)"));//$NON-NLS-1$
			} else if ("TXT".equalsIgnoreCase(sFormat)) {
				if (isDefaultEncoding) {
					fileChooser.addChoosableFileFilter(new ProgressFileFilterPlatform("txt", "UTF-8 text files(.txt)"));
					fileChooser.addChoosableFileFilter(new ProgressFileFilterPlatform("txt", "text files(.txt)"));
				} else {
					fileChooser.addChoosableFileFilter(new ProgressFileFilterPlatform("txt", "text files(.txt)"));
					fileChooser.addChoosableFileFilter(new ProgressFileFilterPlatform("txt", "UTF-8 text files(.txt)"));
				}
			} else if ("CSV".equalsIgnoreCase(sFormat)) {
				if (isDefaultEncoding) {
					fileChooser.addChoosableFileFilter(new ProgressFileFilterPlatform("csv", "UTF-8 csv files(.csv)"));
					fileChooser.addChoosableFileFilter(new ProgressFileFilterPlatform("csv", "csv files(.csv)"));
				} else {
					fileChooser.addChoosableFileFilter(new ProgressFileFilterPlatform("csv", "csv files(.csv)"));
					fileChooser.addChoosableFileFilter(new ProgressFileFilterPlatform("csv", "UTF-8 csv files(.csv)"));
				}
			} else {
				fileChooser.setAcceptAllFileFilterUsed(true);
			}
			// created a dialog for saving
			showDlg = false;

			int iReturnVal = fileChooser.showSaveDialog(this);		
			
			// Revalidate the file choose dialog
			fileChooser.paintComponents(null);
			fileChooser.updateUI();
			
			// call back
			if (JFileChooser.APPROVE_OPTION == iReturnVal) {
				evalJS("javaCallBackSetEncoding(\""
						+getSaveEncoding(fileChooser.getFileFilter().getDescription())+"\")");
				
				File file = fileChooser.getSelectedFile();
				setPath(file.getParent());
				String fileSuffix = ProgressFileFilterPlatform.dottedSuffix(fileChooser.getFileFilter());
				strFileName= file.getPath();
				if(!(strFileName.toLowerCase()).endsWith(fileSuffix)){
					strFileName+=fileSuffix;
				}
				File repeatChk = new File(strFileName);
				fileType = strFileName.substring(
						strFileName.length() - 3,
						strFileName.length()
					);
				if(!checkFilePathExceed(strFileName)){
					showDlg = true;
				}else if (!repeatChk.exists()){
					setFilename(strFileName);
					FileOutputStream fileStream = null;
					
					try {
						fileStream = new FileOutputStream(repeatChk, false);
					} catch (FileNotFoundException e) {
							JOptionPane.showMessageDialog(null,
							ResPlatformUtil.getString("CannotAccessDirectory"));
							
							repeatChk = null;
							ResPlatformUtil.release();
							showDlg = true;
							
							continue;
					}
									
					try {
						fileStream.flush();
					} catch (IOException e1) {
						DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, 
								moduleName, 
								"chooseFile", 
								"Some error appear when flush fileStream: " + fileStream + "-----" + e1.getMessage());
					}
					try {
						fileStream.close();
					} catch (IOException e1) {
						DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, 
								moduleName, 
								"chooseFile", 
								"Some error appear when close fileStream: " + fileStream + "-----" + e1.getMessage());
					}
		
					if ("csv".equals(fileType.toLowerCase())){
						evalJS("javaCallBack_toCreateCSVFile()");	
					} else if ("txt".equals(fileType.toLowerCase())){
						evalJS("javaCallBack_toCreateFile()");
					} else {
						JOptionPane.showMessageDialog(null, ResPlatformUtil.getString("FileFormatError"));
						ResPlatformUtil.release();
					}
					DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, 
							moduleName, "chooseFile", "----start to save file");
					ResPlatformUtil.release();
				} else if (repeatChk.exists() && repeatChk.canWrite() && !repeatChk.isHidden()) {
					
					int retCod = JOptionPane.showConfirmDialog(null, 
							makeFilenameNewline(repeatChk.getName()) + ResPlatformUtil.getString("RepeatFileWarning"), 
							ResPlatformUtil.getString("SaveFile"), 
							JOptionPane.OK_CANCEL_OPTION);
					ResPlatformUtil.release();
				
					if (retCod != JOptionPane.OK_OPTION) {
						showDlg = true;
					} else {
						setFilename(strFileName);
						overWriteFileTask(strFileName);
						ResPlatformUtil.release();
					}
				} else if (repeatChk.exists() && !repeatChk.canWrite()) {
					JOptionPane.showMessageDialog(null, 
							ResPlatformUtil.getString("ReadonlyFileWarning") + ResPlatformUtil.getString("ChooseAnotherFile"));
					ResPlatformUtil.release();
					showDlg = true;
				} else if (repeatChk.exists() && repeatChk.isHidden()) {
					JOptionPane.showMessageDialog(null, 
							ResPlatformUtil.getString("HiddenFileWarning") + ResPlatformUtil.getString("ChooseAnotherFile"));
					ResPlatformUtil.release();
					showDlg = true;
				}
									
			} else {
				DebugTracerPlatform.trace(DebugTracerPlatform.DEBUG_TRACE, 
						moduleName, "chooseFile", "----cancel the save action");
				if ("1".equals(chooseType)) {
					evalJS("javaCallBack_setCheckBoxFalse()");
				} else if ("0".equals(chooseType)) {
					evalJS("javaCallBackSetIEfocus()");
				}
				ResPlatformUtil.release();
			}
		}		
		return strFileName;
	}
	
	/**
	 * Over write the file task.
	 * @param filename choose file name
	 * @return true or false
	 */
	public boolean overWriteFileTask(final String filename){
		GuardThreadPlatform.addRun(new Runnable(){
			public void run(){
				overWriteFile(filename);
			}
		});
		return (true);
	}
	
	/**
	 * Over write the file.
	 * @param filename filename choose file name
	 * @return true or false
	 */
	private boolean overWriteFile(final String filename){
		
		File currentFileTemp = new File(filename);
		FileOutputStream fileStream=null;
		try {
			fileStream = new FileOutputStream(currentFileTemp, false);
		} catch (FileNotFoundException e) {
				GuardThreadPlatform.addRun(new Runnable(){
					public void run() {
						JOptionPane.showMessageDialog(null,
								ResPlatformUtil.getString("SaveFileFailed")
								+makeFilenameNewline(filename)
								+ResPlatformUtil.getString("SaveFileErrorMsg"), 
						        ResPlatformUtil.getString("SaveFileError"), 
								JOptionPane.ERROR_MESSAGE);
					}
				});

				
				currentFileTemp = null;
				ResPlatformUtil.release();
				if("1".equals(chooseType)){
					evalJS("javaCallBack_setCheckBoxFalse()");
					return false;
				} else if("0".equals(chooseType)) {
					evalJS("javaCallBackSetIEfocus()");
					return false;
				}
				return false;
		}
		// flush and close the fileStream object
		try {
			fileStream.write("".getBytes());
			fileStream.flush();
		} catch (IOException e) {
			DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
					moduleName,
					"overWriteFile()", 
					"fileStream write exception-----"+e.getMessage());
		}
		try {
			fileStream.close();
		} catch (IOException e) {
			DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
					moduleName,
					"overWriteFile()", 
					"fileStream write exception-----"+e.getMessage());
		}
		currentFileTemp = null;
		ResPlatformUtil.release();	
		if ("csv".equals(fileType.toLowerCase())){
			evalJS("javaCallBack_toCreateCSVFile()");
		} else if ("txt".equals(fileType.toLowerCase())){
			evalJS("javaCallBack_toCreateFile()");
		} else {
			JOptionPane.showMessageDialog(null, 
					ResPlatformUtil.getString("FileFormatError"));
			ResPlatformUtil.release();
		}
		
		return true;
	}
	
	 /**
	 * Return the result of executing the String command in JavaScript.
	 * @param command a String containing the command to execute in the context of the JavaScript runtime.
	 * @return  A string representing the result of executing the String command in JavaScript.
	 */
	public String evalJS(String command) {
		String result = "";

		try{
			JSObject jsObj = JSObject.getWindow(this);
			if(jsObj != null) {
				result = (String)jsObj.eval( command );
			}
		}catch(JSException e){
			DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,
					moduleName,
					"evalJS()", 
					"-----"+e.getMessage());
		}
		return result;
	}
	
	/**
	 * Generate the current date time, which is used as part of the default directory path. 
	 * @return current date time string
	 */
	private static String buildTimeString(){

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		return format.format(date);
	}
	
	/**
	 * Simply dealing with the file name lengths for the "confirm save" dialog.
	 * @param filenamePara file name Parameter
	 * @return the changed file name after dealing
	 */
	public String makeFilenameNewline(String filenamePara) {
		String filename = filenamePara;
		StringBuffer fileBuf = new StringBuffer();
		int j = 0;
		int DIVISOR_NUM = 1;
		
		// The constants about the Screen resolution, can be adjusted parimarily
		final int SCREEN_WIDTH_LARGE = 1152;
		final int SCREEN_WIDTH_SMALL = 800;
		
		if (screenWidth >= SCREEN_WIDTH_LARGE) {
			DIVISOR_NUM = 85;
		} else if (screenWidth < SCREEN_WIDTH_LARGE && screenWidth > SCREEN_WIDTH_SMALL) {
			DIVISOR_NUM = 65;
		} else {
			DIVISOR_NUM = 34;
		}
		j = filename.length() / DIVISOR_NUM;
		
		if (j > 0) {
			for (int t = 0; t < j; t++) {
				fileBuf.append(System.getProperty("line.separator")
						+filename.substring(t * DIVISOR_NUM, (t + 1) * DIVISOR_NUM));
			}
			fileBuf.append(System.getProperty("line.separator")
					+filename.substring(j * DIVISOR_NUM, filename.length()));
			fileBuf.append(System.getProperty("line.separator"));
			filename = fileBuf.toString();
		}
		
		return filename;
	}
	
	/**
	 * Set the file name.
	 * @param filenameparam the file name Parameter
	 */
	public void setFilename(String filenameparam) {
		filename = filenameparam;
	}
	
	/**
	 * Get the file name.
	 * @return the file name
	 */
	public String getFilename() {
		return filename;
	}
	
	/**
	 * Get the path name.
	 * @return the path name
	 */
	public String getPath(){
		return this.path;
	}
	
	/**
	 * Set the path name.
	 * @param path the path name Parameter
	 */
	public void setPath(String path){
		this.path = path;
	}
	
	/**
	 * Get the encoding string.
	 * @param fileFilterDesc the encoding string
	 * @return the encoding string
	 */
	public String getSaveEncoding(String fileFilterDesc) {
		String encode = null;
		if (fileFilterDesc.indexOf("UTF-8") > -1) {
			encode = "UTF-8";
		} else {
			encode = System.getProperty("file.encoding");
		}
		return encode;
	}
	
	/**
	 * Check file path length exceeding.
	 * @param filePath the file path
	 * @return true or false
	 */
	private boolean checkFilePathExceed(String filePath){
		if(null!=filePath && filePath.length()>MAX_PATH_LEN){
			JOptionPane.showMessageDialog(null, 
					ResPlatformUtil.getString("FilePathLengthExceed"));
			return false;
		}
		return true;
	}
}
