/*
 * Chooses and builds the view holder for a complex message type by reflection.
 * orientationViewHolderTypeMap, filled in the static block for types 0, 1, 2, 3, 5 and 6, holds
 * classes built with a (View, Adapter, boolean) constructor. viewHolderTypeMap is empty in this
 * code; it holds classes built with a (View, Adapter) constructor and is consulted only when the
 * first map has no entry. An unmapped type, or one whose construction fails, falls back to
 * TextMessageViewHolder.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class ComplexMessageViewHolderFactory {
	protected static HashMap<Integer, Class<? extends MessageViewHolder>> orientationViewHolderTypeMap 
			= new HashMap<Integer, Class<? extends MessageViewHolder>>();
	protected static HashMap<Integer, Class<? extends MessageViewHolder>> viewHolderTypeMap
			= new HashMap<Integer, Class<? extends MessageViewHolder>>();
	
	static {
		orientationViewHolderTypeMap.put(0, ComplexTextMessageViewHolder.class);
		orientationViewHolderTypeMap.put(6, ComplexAutoAnswerMessageViewHolder.class);
		orientationViewHolderTypeMap.put(1, ComplexHtmlMessageViewHolder.class);
		orientationViewHolderTypeMap.put(5, ComplexRichTextMessageViewHolder.class);
		orientationViewHolderTypeMap.put(2, ComplexFormatMessageViewHolder.class);
		orientationViewHolderTypeMap.put(3, ComplexLinearMessageViewHolder.class);
	}
	
	/**
	 * True when neither map has the type, for example type 4 with the entries shown.
	 */
	public static boolean isNoImplementViewHolder(int complexType) {
		return orientationViewHolderTypeMap.get(complexType) == null
				&& viewHolderTypeMap.get(complexType) == null;
	}
	
	public static MessageViewHolder buildMessageViewHolder(int complexType, 
			View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
		MessageViewHolder result = null;
		try {
			Class<? extends MessageViewHolder> cls = orientationViewHolderTypeMap.get(complexType);
			if(cls != null) {
				Constructor<? extends MessageViewHolder> constructor = 
						cls.getConstructor(new Class[]{View.class, ChatRecycleView.Adapter.class, boolean.class});
				result = constructor.newInstance(new Object[]{itemView, adapter, isReceiver});
			} else {
				cls = viewHolderTypeMap.get(complexType);
				if(cls != null) {
					Constructor<? extends MessageViewHolder> constructor = 
							cls.getConstructor(new Class[]{View.class, ChatRecycleView.Adapter.class});
					result = constructor.newInstance(new Object[]{itemView, adapter});
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		
		// The fallback guarantees a non-null holder for every type.
		if(result == null) {
			result = new TextMessageViewHolder(itemView, adapter, isReceiver);
		}
		
		return result;
	}
}
