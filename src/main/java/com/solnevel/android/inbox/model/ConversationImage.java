/*
 * Extends the API image with a local file path, so an image can be made from a local path alone or
 * by copying an existing Image.
 */
package com.solnevel.android.inbox.model;

import com.solnevel.android.restfulapi.common.model.Image;

import lombok.Data;

@Data
public class ConversationImage extends Image{
    private static final long serialVersionUID = -3784153781140373719L;
    private String localPath;

    public ConversationImage(){

    }
    public ConversationImage(String localPath){
        this.localPath = localPath;
    }
    public ConversationImage(Image image){
        super(image);
    }
}
