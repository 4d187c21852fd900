/*
 * Content resolver that holds another resolver. Its two provider-acquire methods throw
 * AbstractMethodError, so any call that makes it acquire a provider fails.
 */
package com.quaviro.sled.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;

public class ContentResolverWrapper extends ContentResolver
{
	protected ContentResolver innerContentResolver;
	
	public ContentResolverWrapper(Context context, ContentResolver innerContentResolver)
	{
		super(context);
		
		this.innerContentResolver = innerContentResolver;
	}

	@Override
    protected IContentProvider acquireProvider(Context context, String name)
	{
		throw new AbstractMethodError();
    }
	
	@Override
	protected IContentProvider acquireUnstableProvider(Context context, String name)
	{
		throw new AbstractMethodError();
    }
}
