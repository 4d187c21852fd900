package com.quaviro.sled.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Share permissions parsed from a JSON object whose keys are permission names.
 */
public class ClientMenuShareModel implements Serializable
{
    @SerializedName("client:menu:share:myshare")
    private boolean myShareAble;
    @SerializedName("client:menu:share:share_to_me")
    private boolean shareToMeAble;
    
    /**
     * Returns null for null input; a key with a boolean value keeps it, any other present key counts
     * as granted.
     */
    public static ClientMenuShareModel initWithJsonObject(JSONObject jsonObject)
    {
        if(jsonObject == null)
        {
            return null;
        }
        // Each key whose value is not a boolean is set to true, so a string value becomes true and
        // a false stays false.
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            if (jsonObject.opt(key) instanceof Boolean)
                continue;
            try
            {
                // Replacing the value of an existing key while iterating over the keys does not
                // change the key set.
                jsonObject.put(key, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Keys with no matching field are ignored, and fields whose key is absent stay false.
        return GsonFactory.getGson().fromJson(jsonObject.toString(),ClientMenuShareModel.class);
    }

    public boolean isMyShareAble()
    {
        return myShareAble;
    }

    public void setMyShareAble(boolean myShareAble)
    {
        this.myShareAble = myShareAble;
    }

    public boolean isShareToMeAble()
    {
        return shareToMeAble;
    }

    public void setShareToMeAble(boolean shareToMeAble)
    {
        this.shareToMeAble = shareToMeAble;
    }
}
