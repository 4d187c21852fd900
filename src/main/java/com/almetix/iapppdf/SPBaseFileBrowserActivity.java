/*
 * Lets the user open a PDF or OFD document, either from a "recent" list or by browsing folders on
 * external storage, and hands the chosen file to SPReaderViewActivity. The static block loads the
 * native library through SPJNIInitializer before any instance is used. onCreate builds both list
 * views and places them as tab contents. onPostCreate points the browser at the external storage
 * root, and onResume reloads the recent list from SPViewerPreferences. A tap on a folder moves
 * into it, while a tap on a file or recent entry goes through showDocument.
 */
package com.almetix.iapppdf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.sydanor.pdf.core.SPJNIInitializer;

import java.io.File;
import java.io.FileFilter;

public class SPBaseFileBrowserActivity extends Activity 
{
	static
	{
		// Runs once, when the class is loaded, before any activity instance is created.
		SPJNIInitializer.load();
	}

	private static final String CURRENT_DIRECTORY = "currentDirectory";
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "SPBaseFileBrowserActivity";
	
	private SPBrowserAdapter mBrowserAdapter;
	private SPRecentAdapter mRecentAdapter;
	private SPViewerPreferences mViewerPreferences;

	/**
	 * This is public and called by the field initializer below, so a subclass can override it to
	 * change which entries the browser lists. The override runs before the subclass's own fields
	 * are initialized, so it must not depend on them.
	 */
	public FileFilter createFileFilter() {
		FileFilter filter = new FileFilter() {
			
			@Override
			public boolean accept(File pathName) {
				
				// The suffix match is case-sensitive, so "a.pdf" is listed but "A.PDF" is not.
				// Non-matching entries still pass if they are directories, so the user can
				// navigate into them.
				if (pathName.getName().endsWith(".pdf") || pathName.getName().endsWith(".ofd")){
					return true;
				}
				// return true for all folders in filemanager
				return pathName.isDirectory();
			}
		};
		return filter;
	}
	
	/**
	 * Built during construction, before onCreate, so the browser adapter can receive it.
	 */
	protected final FileFilter mFilter = createFileFilter();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(SPResource.getIdByName(getApplicationContext(), "layout", "sp_file_browser"));

		// Must exist before onResume reads the recent list from it.
		mViewerPreferences = new SPViewerPreferences(this);
		// These two calls also assign mBrowserAdapter and mRecentAdapter, which onPostCreate,
		// onResume and onSaveInstanceState use afterwards.
		final ListView browseListView = initFileBrowserListView();
		final ListView recentListView = initRecentListView();
		final TabHost browserTabHost = (TabHost)findViewById(SPResource.getIdByName(getApplicationContext(), "id", "browserTabHost"));
		// A TabHost found by id must have setup() called before addTab.
		browserTabHost.setup();
		
		// The localized labels serve as both the tab tag and the indicator text.
		String strRecent = this.getResources().getString(SPResource.getIdByName(getApplicationContext(), "string", "recent"));
		String strLocal = this.getResources().getString(SPResource.getIdByName(getApplicationContext(), "string", "local"));

		browserTabHost.addTab(browserTabHost.newTabSpec(strRecent).setIndicator(strRecent).setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return recentListView;
			}
		}));
		
		browserTabHost.addTab(browserTabHost.newTabSpec(strLocal).setIndicator(strLocal).setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return browseListView;
			}
		}));
	}

	/**
	 * 编程建立布局文件
	 */
	private TabHost initTabHost()
	{
		// Builds the same two-tab structure in code instead of from the layout resource. Calling
		// it replaces both adapter fields with new adapters.
		final ListView browseListView = initFileBrowserListView();
		final ListView recentListView = initRecentListView();
		float scale = getResources().getDisplayMetrics().density;
		// Converts 5dp to pixels, rounding to the nearest pixel. For example, density 2.0 gives
		// 10.5, which truncates to 10, and density 1.5 gives 8.0, which gives 8.
		int padding = (int)(5 * scale + 0.5f);
		TabHost browserTabHost = new TabHost(this,null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		browserTabHost.setLayoutParams(layoutParams);
		
		TabWidget tabWidget = new TabWidget(this);
		tabWidget.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// TabHost.setup() finds its children by these framework ids and throws if the TabWidget is
		// missing.
		tabWidget.setId(android.R.id.tabs);

		FrameLayout frameLayout=new FrameLayout(this);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		frameLayout.setId(android.R.id.tabcontent);
		frameLayout.setPadding(padding, padding, padding, padding);

		LinearLayout browseLayout = new LinearLayout(this);
		browseLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		browseLayout.setPadding(padding, padding, padding, padding);
		browseLayout.setOrientation(LinearLayout.VERTICAL);
		browseLayout.addView(tabWidget);
		browseLayout.addView(frameLayout);

		browserTabHost.addView(browseLayout);
		browserTabHost.setup();

		browserTabHost.addTab(browserTabHost.newTabSpec("recent").setIndicator("recent").setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return recentListView;
			}
		}));
		
		browserTabHost.addTab(browserTabHost.newTabSpec("local").setIndicator("local").setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return browseListView;
			}
		}));
		return browserTabHost;
	}
	
	/**
	 * Casts the adapter to SPBrowserAdapter, so this listener only suits the file-browser list.
	 */
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick( AdapterView<?> adapterView, View view, int position, long id )
		{
			SPBrowserAdapter browserAdapter = (SPBrowserAdapter)adapterView.getAdapter();
			File file = browserAdapter.getItem( position );

			// Folders are opened in place. Anything else reached here has already passed mFilter
			// and is opened as a document.
			if ( file.isDirectory() )
				setCurrentDir( file );
			else
				showDocument( Uri.fromFile( file ) );
		}
	};

	private ListView initFileBrowserListView()
	{
		ListView fileListView = new ListView( this );
		mBrowserAdapter = new SPBrowserAdapter( this, mFilter );
		fileListView.setAdapter( mBrowserAdapter );
		fileListView.setOnItemClickListener( onItemClickListener );
		fileListView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) ); 
		return fileListView;
	}
	
	private ListView initRecentListView()
	{
		ListView recentListView = new ListView( this );
		mRecentAdapter = new SPRecentAdapter( this );
		recentListView.setAdapter( mRecentAdapter );
		recentListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
			{
				SPRecentAdapter adapter = (SPRecentAdapter)adapterView.getAdapter();
				showDocument( adapter.getItem( position ) );
			}			
		});
		recentListView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) ); 
		return recentListView;
	}
	
	@Override
	protected void onPostCreate( Bundle savedInstanceState )
	{
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after onCreate, so mBrowserAdapter already exists. If the path does
		// not exist, the browser keeps whatever directory the adapter started with.
		File baseDir = new File( Environment.getExternalStorageDirectory().getPath() );
		if ( baseDir.exists() )
			setCurrentDir( baseDir );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloaded on every resume, so the list reflects changes to the stored recent list made
		// while this activity was in the background.
		mRecentAdapter.setUris( mViewerPreferences.getRecent() );
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// Saves the absolute path of the directory being browsed under the CURRENT_DIRECTORY key.
		outState.putString( CURRENT_DIRECTORY, mBrowserAdapter.getCurrentDirectory().getAbsolutePath() );
	}
	
	private void setCurrentDir( File newDir )
	{
		mBrowserAdapter.setCurrentDirectory( newDir );
		// The window title tracks the directory being browsed.
		getWindow().setTitle( newDir.getAbsolutePath() );
	}
	
	protected void showDocument( Uri uri )
	{
		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
		// The explicit class makes the ACTION_VIEW intent go to this app's reader rather than to
		// any viewer that matches the URI.
		intent.setClass( this, SPReaderViewActivity.class );
		startActivity( intent );
	}	
}
