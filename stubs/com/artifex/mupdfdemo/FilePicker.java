/*
 * Stand-in for the MuPDF viewer library (com.artifex.mupdfdemo): only the callback interface a
 * host activity implements so the viewer can ask it to pick a file (unused by the stand-in).
 */
package com.artifex.mupdfdemo;

public class FilePicker {

    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
