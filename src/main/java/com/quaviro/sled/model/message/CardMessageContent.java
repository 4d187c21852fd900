/*
 * Maps a card message to three Gson-exposed fields: card type, id and name. It reads and writes
 * them with Expose-only Gson, and labels the card by its type for the brief.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sdk.message.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

public class CardMessageContent extends MessageContent {

    @Expose(serialize = true, deserialize = true)
    @SerializedName("card_type")
    protected int cardType;

    @Expose(serialize = true, deserialize = true)
    @SerializedName("card_id")
    protected String cardId;


    @Expose(serialize = true, deserialize = true)
    @SerializedName("card_name")
    protected String cardName;

    public CardMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    public String getTypeBrief() {
        String type;
        // Types 2, 4 and 5 pick the group, department and account labels, and any other value, for
        // example 0, falls back to the personal label.
        if (cardType == 2) {
            type = UITools.getLocaleTextResource(R.string.group_card);
        } else if (cardType == 4) {
            type = UITools.getLocaleTextResource(R.string.department_card);
        }else if (cardType == 5) {
            type = UITools.getLocaleTextResource(R.string.account_card);
        } else {
            type = UITools.getLocaleTextResource(R.string.personal_card);
        }
        return type;
    }

    @Override
    public void parseContentString(String content) {
        // Fills this instance in place rather than creating a new object, so the message entity
        // set in the constructor is kept.
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        // A card of type 2 named Sales gives "[" plus the localized group label plus "] Sales".
        return "[" + getTypeBrief() + "] " + cardName;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }
}
