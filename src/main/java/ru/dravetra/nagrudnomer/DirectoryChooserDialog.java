/*
 * Shows an AlertDialog that browses the file system, starting from the external storage directory,
 * and reports the accepted path to a ChosenDirectoryListener. chooseDirectory canonicalizes the
 * start path and builds the dialog through createDirectoryChooserDialog. It then wires item taps,
 * the Back key and the new-folder button so that each one rewrites m_dir and calls
 * updateDirectory. updateDirectory refills m_subdirs in place; that is the same list the
 * ArrayAdapter holds, so the open dialog redraws without being rebuilt.
 */
package ru.dravetra.nagrudnomer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DirectoryChooserDialog {

	private static final String LOG_TAG = "nagrudnomer1MyLogs";

	/**
	 * Read when the dialog is built, to hide the new-folder button, and when OK is pressed on a
	 * non-empty directory.
	 */
	private boolean m_isNewFolderEnabled = true;
	private String m_sdcardDirectory = "";
	private Context m_context;
	private TextView m_titleView;

	/**
	 * The path that is shown and reported; every navigation step rewrites it as a string.
	 */
	private String m_dir = "";
	private List<String> m_subdirs = null;
	private ChosenDirectoryListener m_chosenDirectoryListener = null;
	private ArrayAdapter<String> m_listAdapter = null;

	//////////////////////////////////////////////////////
	// Callback interface for selected directory
	//////////////////////////////////////////////////////
	public interface ChosenDirectoryListener {
		public void onChosenDir(String chosenDir);
	}

	public DirectoryChooserDialog(Context context,
			ChosenDirectoryListener chosenDirectoryListener) {
		m_context = context;
		m_sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		m_chosenDirectoryListener = chosenDirectoryListener;

		// If canonicalization fails, the absolute path is kept.
		try {
			m_sdcardDirectory = new File(m_sdcardDirectory).getCanonicalPath();
		} catch (IOException ioe) {
		}
	}

	///////////////////////////////////////////////////////////////////////
	// setNewFolderEnabled() - enable/disable new folder button
	///////////////////////////////////////////////////////////////////////
	public void setNewFolderEnabled(boolean isNewFolderEnabled) {
		m_isNewFolderEnabled = isNewFolderEnabled;
	}

	public boolean getNewFolderEnabled() {
		return m_isNewFolderEnabled;
	}

	///////////////////////////////////////////////////////////////////////
	// chooseDirectory() - load directory chooser dialog for initial
	// default sdcard directory
	///////////////////////////////////////////////////////////////////////
	public void chooseDirectory() {
		// Initial directory is sdcard directory
		chooseDirectory(m_sdcardDirectory);
	}

	///////////////////////////////////////////////////////////////////////
	// chooseDirectory(String dir) - load directory chooser dialog for initial
	// input dir directory
	///////////////////////////////////////////////////////////////////////
	public void chooseDirectory(String dir) {
		File dirFile = new File(dir);
		// A missing or non-directory start path falls back to the storage root. If canonicalizing
		// then fails, no dialog is shown.
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			dir=m_sdcardDirectory;
		}

		try {
			dir = new File(dir).getCanonicalPath();
		} catch (IOException ioe) {
			return;
		}

		m_dir = dir;
		
		class DirectoryOnClickListener implements DialogInterface.OnClickListener {
			////////////////////////////////////////////////////
			// OnClick() - (OnClickListener) listener for directory 
			//             selection
			////////////////////////////////////////////////////
			public void onClick(DialogInterface dialog, int position) {
				// ".." is recognized by comparing the tapped item's text, not by its position.
				if ("..".equals(((AlertDialog) dialog).getListView().getAdapter().getItem(position))) {
					int  i=m_dir.indexOf('/');
					int  j=m_dir.lastIndexOf('/');
					// Cuts off the last segment: in "/sdcard/Download" the first '/' is at 0 and
					// the last at 7, giving "/sdcard". For "/sdcard" both are 0, so nothing is cut
					// and the next check sets "/".
					if (i>=0&&j>i){
						m_dir=m_dir.substring(0,j);
					}
					if (j==0){
						m_dir="/";}
				} else {
					// Avoids a double slash when appending to the root. A tapped file is appended
					// too; the list for that path is then empty, because getDirectories lists only
					// existing directories.
					if (m_dir.equals("/")){
					m_dir = m_dir + ((AlertDialog) dialog).getListView().getAdapter().getItem(position);}
					else
					m_dir = m_dir + "/" + ((AlertDialog) dialog).getListView().getAdapter().getItem(position);	
				}
				
				updateDirectory();
			}
		}

		// Create subdirs list for currect directory
		m_subdirs = getDirectories(dir);

		AlertDialog.Builder dialogBuilder = createDirectoryChooserDialog(dir, m_subdirs,
				new DirectoryOnClickListener());

		dialogBuilder
				.setPositiveButton(R.string.s_PositiveButton_Caption, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (m_chosenDirectoryListener != null) {
							// An empty entry list, meaning an empty directory or a path that is
							// not a directory, reports m_dir. Otherwise m_dir is reported only
							// when new folders are enabled, and a toast is shown instead.
							if (getDirectories(m_dir).size() == 0) {

								if (m_chosenDirectoryListener != null) {
									m_chosenDirectoryListener.onChosenDir(m_dir);

									Toast.makeText(m_context,"Выбор:", Toast.LENGTH_SHORT).show();
									Toast.makeText(m_context,m_dir, Toast.LENGTH_SHORT).show();
								} else {
									m_chosenDirectoryListener.onChosenDir(null);
								}
							} else {
								if (m_isNewFolderEnabled) {
									m_chosenDirectoryListener.onChosenDir(m_dir);
								} else {
									Toast.makeText(m_context,"Отменено",Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				})

				.setNegativeButton(R.string.s_NegativeButton_Caption, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(m_context,"Отменено",Toast.LENGTH_SHORT).show();
					}
				});

		final AlertDialog dirsDialog = dialogBuilder.create();

		// Кнопка «Назад» переходит в родительский каталог вместо закрытия диалога
				dirsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back moves up one level through File.getParent. At the storage root or
						// the file-system root it returns false and leaves the key to the
						// non-cancelable dialog.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							// Back button pressed
							if (m_dir.equals(m_sdcardDirectory) || new File(m_dir).getParent() == null) {
								// The very top level directory, do nothing
								return false;
							} else {
								// Navigate back to an upper directory
								m_dir = new File(m_dir).getParent();
								updateDirectory();
							}
							return true;
						} else {
							return false;
						}
					}
				});

        dirsDialog.show();// Показать диалог
        
	}
	
	
	/**
	 * mkdir creates one level only, so the parent must exist. Returns false if the path already
	 * exists or creation fails.
	 */
	private boolean createSubDir(String newDir) {
		File newDirFile = new File(newDir);
		if (!newDirFile.exists()) {
			return newDirFile.mkdir();
		}

		return false;
	}

	/**
	 * Lists every entry name, files included, sorted by String.compareTo, so uppercase names come
	 * before lowercase ones. ".." is added for any path except "/".
	 */
	private List<String> getDirectories(String dir) {
		List<String> dirs = new ArrayList<String>();

		try {
			File dirFile = new File(dir);

			// Если каталог недоступен, вернет пустой список
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				return dirs;
			}

			// Переход на уровень выше, кроме корня
			if (!dir.equals("/")) dirs.add("..");

			// listFiles returns null for an unreadable directory; the resulting exception is
			// swallowed and the list keeps only "..".
			for (File file : dirFile.listFiles()) {
				// Добавляет имя файла или каталога
				dirs.add(file.getName());
			}
		} catch (Exception e) {}

		// '.' sorts below digits and letters, so ".." usually leads the list.
		Collections.sort(dirs, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		
		return dirs;
	}

	/**
	 * The custom title holds the path text and a new-folder button. That button opens a second
	 * dialog whose OK creates the named folder under m_dir and moves into it, or shows two toasts
	 * ending with the failing name.
	 */
	private AlertDialog.Builder createDirectoryChooserDialog(String title, List<String> listItems,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(m_context);
		LinearLayout titleLayout = new LinearLayout(m_context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);

		// Начало свойств дизайн
		m_titleView = new TextView(m_context);

		m_titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		m_titleView.setTextAppearance(m_context, android.R.style.TextAppearance_Large);

		m_titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		m_titleView.setText(title);
		

		Button newDirButton = new Button(m_context);
		newDirButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		newDirButton.setText(R.string.s_NewFolderButton_Caption);
		newDirButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText input = new EditText(m_context);

				new AlertDialog.Builder(m_context)
						.setTitle(R.string.s_NewFolderDialog_Title)
						.setView(input)
						.setPositiveButton(R.string.s_PositiveButton_Caption, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										String newDirName = input.getText().toString();
										// Create new directory
										if (createSubDir(m_dir + "/" + newDirName)) {
											// Navigate into the new directory
											m_dir += "/" + newDirName;
											updateDirectory();
										} else {
											Toast.makeText(m_context, R.string.s_FailedToCreate_Toast,
													Toast.LENGTH_SHORT).show();
											Toast.makeText(m_context, newDirName,
													Toast.LENGTH_SHORT).show();
										}
									}
								}).setNegativeButton(R.string.s_NegativeButton_Caption, null).show();
			}
		});

		if (!m_isNewFolderEnabled) {
			newDirButton.setVisibility(View.GONE);
		}
		
		titleLayout.addView(m_titleView);
		titleLayout.addView(newDirButton);//Кнопа создать папку

		dialogBuilder.setCustomTitle(titleLayout);
		m_listAdapter = createListAdapter(listItems);

		dialogBuilder.setSingleChoiceItems(m_listAdapter, -1, onClickListener);
		// The dialog is not cancelable, so it closes only through its buttons.
		dialogBuilder.setCancelable(false);

		return dialogBuilder;
	}

	/**
	 * Must run after createDirectoryChooserDialog, which creates m_titleView and m_listAdapter.
	 * Clearing and refilling, rather than replacing, keeps the list object the adapter holds.
	 */
	private void updateDirectory() {
		m_subdirs.clear();
		m_subdirs.addAll(getDirectories(m_dir));
		m_titleView.setText(m_dir);

		m_listAdapter.notifyDataSetChanged();

	}

	/**
	 * Rows wrap long names over several lines instead of cutting them with an ellipsis.
	 */
	private ArrayAdapter<String> createListAdapter(List<String> items) {
		return new ArrayAdapter<String>(m_context, android.R.layout.select_dialog_item, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				if (v instanceof TextView) {
					// Enable list item (directory) text wrapping
					TextView tv = (TextView) v;
					tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					tv.setEllipsize(null);
				}
			    return v;
			}
		};
	} 
	public void myLog( String log1,String log2){
	}

}
