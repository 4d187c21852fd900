/*
 * Holds a collected text item as the CharSequence that the expression parser builds from the
 * trimmed content; its string form serves as the stored content, the keyword and the id.
 */
package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.util.ExpressionsFactory;

public class TextCollectionContent extends CollectionContent{
    protected CharSequence text;

    public TextCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        // Empty content skips parsing, so the text defaults to an empty string here.
        if (text == null)
            text = "";
    }

    @Override
    public void parseContentString(String msgContent) {
        // Because of trimming, surrounding whitespace is not kept when the text is saved again.
        CharSequence charSequence = ExpressionsFactory.getInstance().parseExpressionsOfContent(msgContent.trim());
        this.text = charSequence;
    }

    @Override
    public String toContentString() {
        return text.toString();
    }

    @Override
    public String getKeyword() {
        return text.toString();
    }

    @Override
    public String getId() {
        return text.toString();
    }

    public CharSequence getText() {
        return text;
    }
}
