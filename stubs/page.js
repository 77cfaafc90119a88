// The example page, loaded by the page stand-in browser.AppletPage (stubs/): it asks for a save
// file, writes a few lines there, then opens a file and prints it.
var applets = {
    fileChoose: "com.beldatra.platform.util.FileChooseApplet",
    saveFile: "com.beldatra.platform.util.SaveFileApplet",
    openFile: "com.beldatra.platform.util.OpenFileApplet"
};
var System = java.lang.System;
var saveEncoding = "";

function onload() {
    fileChoose.jsCallBack_chooseFileTask("1", "example", "TXT", "0");
}
function setIEfocus() {}
function javaCallRefreshLockScreen() {}
function getLanguage() { return System.getProperty("page.language", "en"); }
function getServerEncoding() { return System.getProperty("page.encoding", ""); }
function getSaveEncoding() { return saveEncoding; }
function javaCallBackSetEncoding(encoding) { saveEncoding = encoding; }

function javaCallBack_toCreateFile() {
    var lines = ["Output of the example page", "LST VERSION:;", "RETCODE = 0  成功"];
    for (var i = 0; i < lines.length; i++) {
        saveFile.jsCallBack_isCreatedFile("1", fileChoose.getFilename(), lines[i], "1");
    }
    openFile.jsCallBackOpenFileTask();
}
function javaCallBack_toCreateCSVFile() {
    saveFile.jsCallBack_saveCSVfile("name,value", "example,1", fileChoose.getFilename());
    saveFile.jsCallBack_isTaskClosed("3");
    openFile.jsCallBackOpenFileTask();
}
function javaCallBack_OpenFile(text) {
    print(unescape(text));
    System.exit(0);
}
function cancelled() {
    print("Save cancelled");
    System.exit(0);
}
var javaCallBack_setCheckBoxFalse = cancelled;
var javaCallBackSetIEfocus = cancelled;
