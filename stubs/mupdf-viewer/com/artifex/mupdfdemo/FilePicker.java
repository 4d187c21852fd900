// Stand-in for the MuPDF demo's FilePicker: the host that picks files for form fields.
package com.artifex.mupdfdemo;

public abstract class FilePicker {
    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
