// Plain stand-in for OpenInstall's AppData (com.fm.openinstall.model); the OpenInstall service is
// not rebuilt. Install data is always empty.
package com.fm.openinstall.model;

public class AppData {
    public String getData() {
        return "";
    }
}
