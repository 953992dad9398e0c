/*
 * On create it walks external storage once, depth first, collecting the paths of matching files.
 * An inline adapter then draws each one with a downsampled thumbnail and a checkbox named after
 * the file. Each tap toggles that path in chosen and redraws the list. The title bar's right text
 * sends chosen back with RESULT_OK, in the order the paths were ticked.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.utils.Misc;

import java.io.File;
import java.util.ArrayList;

/**
 * Picture picker of the compose screens: lists the picture files (jpg, jpeg, png) on external
 * storage; a tap ticks or unticks one, and "确定" returns the ticked paths as "files"
 * (ArrayList<String>).
 */
public class ImgFileListActivity extends BaseActivity {
	/**
	 * Every path found, in the order listFiles yields them, with a folder's contents where the
	 * folder sits; list positions index into it.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Ticked paths in tap order; the toggle keeps each path in the list at most once.
	 */
	private ArrayList<String> chosen = new ArrayList<String>();
	private BaseAdapter adapter;

	@Override
	protected int getContentId() {
		return R.layout.imgfilelist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar("选择图片");
		// The scan finishes before the adapter exists, so the list is shown already filled, and
		// paths does not change afterwards.
		findPictures(Environment.getExternalStorageDirectory());
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = Misc.inflate(ImgFileListActivity.this, R.layout.imgsitem);
				}
				String path = paths.get(position);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes a quarter of the width and height, a sixteenth of the
				// pixels: a 4000x3000 photo becomes 1000x750. Each getView call decodes its file
				// again.
				options.inSampleSize = 4;
				((ImageView) convertView.findViewById(R.id.imageView1)).setImageBitmap(BitmapFactory.decodeFile(path, options));
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				checkBox.setText(new File(path).getName());
				// The tick comes from chosen, not from the recycled view, so a reused row shows
				// the state of its new path.
				checkBox.setChecked(chosen.contains(path));
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// remove returns false when the path was not ticked, so one call both unticks a
				// ticked path and tells when to add it instead.
				if (!chosen.remove(paths.get(position))) {
					chosen.add(paths.get(position));
				}
				adapter.notifyDataSetChanged();
			}
		});
		getRightTxt().setText("确定");
		getRightTxt().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Confirming with nothing ticked returns an empty list rather than leaving out the
				// extra.
				intent.putStringArrayListExtra("files", chosen);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/** Adds the picture files under dir, folder by folder. */
	private void findPictures(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder it cannot read, which ends that branch without adding
		// anything.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Folders are searched in turn. A file must match as a whole lower-cased name:
			// photo.JPG becomes photo.jpg and matches, but photo.jpg.bak does not.
			if (file.isDirectory()) {
				findPictures(file);
			} else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)")) {
				paths.add(file.getAbsolutePath());
			}
		}
	}
}
