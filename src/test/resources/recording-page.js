// The tests' page: holds the three applets and records what they call back.
var applets = {
    fileChoose: "com.beldatra.platform.util.FileChooseApplet",
    saveFile: "com.beldatra.platform.util.SaveFileApplet",
    openFile: "com.beldatra.platform.util.OpenFileApplet"
};
var language = "en", heard = [], refreshed = 0, opened = null;

function setIEfocus() {}
function getLanguage() { return language; }
function getServerEncoding() { return ""; }
function getSaveEncoding() { return "UTF-8"; }
function javaCallBackSetEncoding(encoding) { heard.push(encoding); }
function javaCallBack_toCreateFile() { heard.push("txt"); }
function javaCallBack_toCreateCSVFile() { heard.push("csv"); }
function javaCallBack_setCheckBoxFalse() { heard.push("unchecked"); }
function javaCallBackSetIEfocus() { heard.push("focus"); }
function javaCallRefreshLockScreen() { refreshed++; }
function javaCallBack_OpenFile(text) { opened = unescape(text); }
function area(width, height) { return "area " + width * height; }
