package com.quaviro.sled.bean;

/**
 * A local file as the file lists show it.
 */
public class FileBean {
    protected String file_date;
    protected String file_name;
    protected String file_path;
    protected long file_size;
    protected int file_type;
    protected String file_time;

    public String getFile_date() {
        return file_date;
    }

    public void setFile_date(String file_date) {
        this.file_date = file_date;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public void setFile_time(String file_time) {
        this.file_time = file_time;
    }
}
