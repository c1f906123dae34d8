/*
 * Holds one image's bitmap together with its path, a key name and a list position. The position is
 * not a constructor argument, so callers set it afterwards through setIndex.
 */
package apps.driefcase.com.model;

import android.graphics.Bitmap;

public class ImageDetailModel {
    Bitmap bitmapImg;
    String Path;
    String KeyName;
    int index;


    /**
     * index keeps its default of 0 until setIndex is called.
     */
    public  ImageDetailModel(String path, String keyName, Bitmap bitmap){

        this.Path=path;
        this.KeyName=keyName;
        this.bitmapImg=bitmap;

    }
    
    public Bitmap getBitmapImg() {
        return bitmapImg;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() { return Path; }

    public void setBitmapImg(Bitmap bitmapImg) {
        this.bitmapImg = bitmapImg;
    }

    public void setIndex(int position) {
        this.index = position;
    }

    public void setPath(String path) { Path = path; }
}
