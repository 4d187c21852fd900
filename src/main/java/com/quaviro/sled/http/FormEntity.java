/*
 * Turns a list of form items into one OkHttp request body, chosen once in the constructor and
 * returned by getRequestBody. Any file or byte-array item makes the whole body multipart; a list
 * of only string items becomes a url-encoded form.
 */
package com.quaviro.sled.http;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * HTTP表单请求实体
 */
public class FormEntity {

    protected RequestBody requestBody;

    /**
     * The first pass only decides the encoding and stops at the first file or byte item; an empty
     * list produces an empty url-encoded form body.
     */
    public FormEntity(List<FormItem> items) {
        //是否需要MultipartBody
        boolean isMult = false;
        for(FormItem rf : items) {
            if(rf instanceof FileFormItem
                    || rf instanceof ByteArrayFormItem) {
                isMult = true;
                break;
            }
        }

        if(isMult) {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            // In the multipart branch a FormItem that is none of the three known subtypes adds no
            // part.
            for(FormItem rf : items) {
                if(rf instanceof StringFormItem) {
                    StringFormItem sf = (StringFormItem) rf;
                    bodyBuilder.addFormDataPart(rf.getKey(), sf.getValue());
                }
                else if(rf instanceof FileFormItem) {
                    FileFormItem ff = (FileFormItem) rf;
                    File file = new File(ff.getFilePath());
                    String fileName = file.getName();
                    // A stored name such as photo.jpg.compress is sent as photo.jpg, and the name
                    // is URL-encoded before going into the part header.
                    if(fileName.endsWith(".compress"))
                        fileName = fileName.substring(0, fileName.length() - ".compress".length());

                    RequestBody body = MultipartBody.create(MediaType.parse("application/octet-stream"), file);
                    bodyBuilder.addFormDataPart(rf.getKey(), URLEncoder.encode(fileName), body);
                }
                else if(rf instanceof ByteArrayFormItem) {
                    ByteArrayFormItem af = (ByteArrayFormItem) rf;
                    RequestBody body = MultipartBody.create(MediaType.parse("application/octet-stream"), af.getData());
                    bodyBuilder.addFormDataPart(rf.getKey(), URLEncoder.encode(af.getFileName()), body);
                }
            }

            requestBody = bodyBuilder.build();
        }
        else {
            // Every item is cast to StringFormItem here, which holds because file and byte items
            // were ruled out above; any other FormItem subtype would fail the cast.
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for(FormItem rf : items) {
                StringFormItem sf = (StringFormItem) rf;
                bodyBuilder.add(sf.getKey(), sf.getValue());
            }

            requestBody = bodyBuilder.build();
        }
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }
}
