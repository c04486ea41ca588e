package jp.fenroto.evenhead.common;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import jp.fenroto.evenhead.toto.R;

/**
 * A plain file chooser. It lists one folder: its folders, which a tap enters (".." goes up), and
 * its files that match the chosen filter. LOAD returns the tapped file; SAVE returns the name
 * typed, with the filter's extension added. The result is RESULT_OK with the file's Uri under
 * SelFileIntentFile, or RESULT_CANCELED.
 */
public class SelFileDlg extends Activity
{
	public enum FMODE
	{
		LOAD, SAVE
	}

	/**
	 * A name shown in the list of filters, and the extension (without the dot) of the files it
	 * shows. "*" shows every file.
	 */
	public static class Filter implements Serializable
	{
		private static final long	serialVersionUID	= 1L;

		private final String		m_name;
		private final String		m_ext;

		public Filter(String name, String ext)
		{
			m_name = name;
			m_ext = ext;
		}

		/**
		 * Whether a file of this name is one the filter shows.
		 */
		boolean matches(String name)
		{
			return EXT_ALL.equals(m_ext) || name.toLowerCase(Locale.ROOT).endsWith("." + m_ext.toLowerCase(Locale.ROOT));
		}
	}

	public static class FilterList implements Serializable
	{
		private static final long		serialVersionUID	= 1L;

		private final ArrayList<Filter>	m_filters			= new ArrayList<>();

		public FilterList()
		{
		}

		public void addFilter(Filter filter)
		{
			m_filters.add(filter);
		}
	}

	private static final String		KEY_DIR		= "dir";
	private static final String		EXT_ALL		= "*";

	private final ArrayList<File>	m_files		= new ArrayList<>();
	private FMODE					m_mode;
	private FilterList				m_filter_list;
	private File					m_dir;
	private TextView				m_txt_dir;
	private ListView				m_lv_files;
	private Spinner					m_cmb_filter;
	private EditText				m_edit_name;

	@Override
	protected void onCreate(Bundle saved_state)
	{
		super.onCreate(saved_state);
		setContentView(R.layout.sel_file_dlg);

		Intent intent = getIntent();

		m_mode = (FMODE)DeprecationClass.getSerializable(intent, getString(R.string.SelFileIntentMode));
		m_filter_list = (FilterList)DeprecationClass.getSerializable(intent, getString(R.string.SelFileIntentFilter));

		m_txt_dir = (TextView)findViewById(R.id.txt_sfd_dir);
		m_lv_files = (ListView)findViewById(R.id.lv_sfd_files);
		m_cmb_filter = (Spinner)findViewById(R.id.cmb_sfd_filter);
		m_edit_name = (EditText)findViewById(R.id.edit_sfd_name);

		Button btn_ok = (Button)findViewById(R.id.btn_sfd_ok);
		Button btn_cancel = (Button)findViewById(R.id.btn_sfd_cancel);

		if(m_mode == FMODE.SAVE)
		{
			setTitle("ファイルを保存");
		}
		else
		{
			setTitle("ファイルを開く");
			m_edit_name.setVisibility(View.GONE);
			btn_ok.setVisibility(View.GONE);
		}

		if(saved_state != null)
		{
			m_dir = new File(saved_state.getString(KEY_DIR));
		}
		else
		{
			Uri file = DeprecationClass.getUri(intent, getString(R.string.SelFileIntentFile));

			m_dir = getStartDir(file);

			if(m_mode == FMODE.SAVE && isFileUri(file))
				m_edit_name.setText(new File(file.getPath()).getName());
		}

		ArrayAdapter<String> adp_filter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);

		adp_filter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for(Filter filter : m_filter_list.m_filters)
			adp_filter.add(filter.m_name);

		m_cmb_filter.setAdapter(adp_filter);
		m_cmb_filter.setSelection(intent.getIntExtra(getString(R.string.SelFileIntentFilterIndex), 0));
		m_cmb_filter.setOnItemSelectedListener(new OnFilter());
		m_lv_files.setOnItemClickListener(new OnFile());
		btn_ok.setOnClickListener(new OnOk());
		btn_cancel.setOnClickListener(new OnCancel());

		display();
	}

	@Override
	protected void onSaveInstanceState(Bundle out_state)
	{
		super.onSaveInstanceState(out_state);
		out_state.putString(KEY_DIR, m_dir.getPath());
	}

	private static boolean isFileUri(Uri uri)
	{
		return uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null;
	}

	/**
	 * The folder of the current file when it is a file: Uri, else the app's own folder.
	 */
	private File getStartDir(Uri file)
	{
		if(isFileUri(file))
		{
			File dir = new File(file.getPath()).getParentFile();

			if(dir != null && dir.isDirectory())
				return dir;
		}

		File dir = getExternalFilesDir(null);

		return dir != null ? dir : getFilesDir();
	}

	private Filter getFilter()
	{
		return m_filter_list.m_filters.get(m_cmb_filter.getSelectedItemPosition());
	}

	/**
	 * Lists m_dir: "..", then its folders, then its files that match the filter.
	 */
	private void display()
	{
		Filter filter = getFilter();
		File parent = m_dir.getParentFile();
		File[] list = m_dir.listFiles();
		ArrayAdapter<String> adp_files = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

		m_txt_dir.setText(m_dir.getPath());
		m_files.clear();

		if(parent != null)
		{
			m_files.add(parent);
			adp_files.add("..");
		}

		if(list == null)
			list = new File[0];

		Arrays.sort(list);

		for(File f : list)
		{
			if(f.isDirectory())
			{
				m_files.add(f);
				adp_files.add(f.getName() + "/");
			}
		}

		for(File f : list)
		{
			if(!f.isDirectory() && filter.matches(f.getName()))
			{
				m_files.add(f);
				adp_files.add(f.getName());
			}
		}

		m_lv_files.setAdapter(adp_files);
	}

	private void returnFile(File file)
	{
		Intent data = new Intent();

		data.putExtra(getString(R.string.SelFileIntentFile), Uri.fromFile(file));
		setResult(RESULT_OK, data);
		finish();
	}

	private class OnFilter implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			display();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}

	/**
	 * A folder is entered. A file is returned (LOAD) or its name is put in the name field (SAVE).
	 */
	private class OnFile implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			File file = m_files.get(position);

			if(file.isDirectory())
			{
				m_dir = file;
				display();
			}
			else if(m_mode == FMODE.SAVE)
			{
				m_edit_name.setText(file.getName());
			}
			else
			{
				returnFile(file);
			}
		}
	}

	/**
	 * SAVE: the typed name in m_dir, with the filter's extension when it lacks it.
	 */
	private class OnOk implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String name = m_edit_name.getText().toString().trim();
			Filter filter = getFilter();

			if(name.isEmpty())
			{
				Toast.makeText(SelFileDlg.this, "ファイル名を入力してください", Toast.LENGTH_SHORT).show();
				return;
			}

			if(!filter.matches(name))
				name += "." + filter.m_ext;

			returnFile(new File(m_dir, name));
		}
	}

	private class OnCancel implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
