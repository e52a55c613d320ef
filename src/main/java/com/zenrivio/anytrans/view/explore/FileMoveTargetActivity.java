/*
 * Lets the user browse folders through FilePresenter and pick one as a destination, then posts a
 * MoveFileMessage with that folder id on the event bus and closes. loadData sends a list request,
 * and the presenter calls back into list(), which filters, converts, sorts and shows the entries.
 * Opening a folder caches the visible list in SharedPreferences under "local_" plus its parent id,
 * pushes that id on pageStack and appends a breadcrumb. Going back pops the stack, trims the
 * breadcrumb and reloads from that cache instead of the presenter. pageStack always holds one
 * entry fewer than pathItemList, because initRoot adds the root PathItem without a push.
 */
package com.zenrivio.anytrans.view.explore;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.TransferCloudTargetFileAdapter;
import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.cmodel.file.CFileModel;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.MoveFileMessage;
import com.zenrivio.anytrans.presenter.FilePresenter;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileSortUtil;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anytrans.view.viewinterface.IFileView;
import com.zenrivio.anytrans.viewmodel.SelectViewEvent;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anytrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class FileMoveTargetActivity extends ExploreBaseActivity implements IFileView<Collection<FileMetaData>, List<FileMetaData>> {

	private Context mContext;
	private FilePresenter presenter;
	private ICFileModel fileModel;
	private RecyclerView fileListView;
	private ImageView noselectBack;
	private TextView tiltleTV;
	private TransferCloudTargetFileAdapter managerFileAdapter;
	private GridLayoutManager layoutManager;
	private List<FileMetaViewData> fileMetaDataViewDataList;
	private boolean loading;
	/**
	 * Parent ids of the folders entered, one per breadcrumb after the root; popping one gives the
	 * cache key of the level to return to.
	 */
	private Stack<String> pageStack;
	private ManagerFilePageState currentManagerFilePageState;
	/**
	 * Null means the root listing, which onCreate requests with loadData(null); moveFile turns
	 * null into "/".
	 */
	private String currentParentId;
	/**
	 * Index of the last folder tapped; every later list display scrolls to this index, whichever
	 * level is shown.
	 */
	private int recordPosition = -1;
	private SwipyRefreshLayout swipeRefreshLayout;
	private TextView noData;

	private TextView mTextView;
	private HorizontalScrollView hsView;
	private TextView moveTV;

	/**
	 * Three characters long, which is why the back methods cut the removed name's length plus 3
	 * from the breadcrumb text.
	 */
	private static final String DIV_STR = " ▸ ";
	private static final int TEXT_COLOR = Color.parseColor("#979797");
	/**
	 * Breadcrumb link carrying a folder id; tapping it jumps back to that level.
	 */
	private class MyClickableSpan extends ClickableSpan {

		private String id;

		MyClickableSpan(String id) {

			this.id = id;
		}

		@Override
		public void onClick(View view) {
			// Tapping a link in Select state does nothing.
			if (currentManagerFilePageState != ManagerFilePageState.Select) {

				int removedCount = 0;
				// Trims breadcrumbs until the tapped item is last; e.g. with "[/] ▸ A ▸ B",
				// tapping "[/]" removes B and A, so removedCount is 2.
				while (pathItemList.getLast().id != this.id) {
					backParent();
					removedCount++;
				}
				// Tapping the current (last) item leaves everything as it is.
				if (removedCount == 0) return;

				// Pops once per removed breadcrumb, keeping pageStack in step; the last value
				// popped is the parent id saved on entering the first removed folder, which
				// selects the cache loadCacheData reads.
				for (; removedCount > 0; removedCount--) {

					currentParentId = pageStack.pop();
				}

				loadCacheData();
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			//不显示下划线
			ds.setUnderlineText(false);
		}
	}

	private Guideline bottomGuideline;

	private String []ignoreParentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_move_target);
		initData();
		initView();
		initSortView();
		loadData(null);
	}

	private void initData() {

		mContext = this;
		presenter = new FilePresenter(this);
		presenter.attachView(this);
		fileModel = new CFileModel();
		presenter.setModel(fileModel);
		// Ids from this extra are dropped from every listing in list().
		ignoreParentId = getIntent().getStringArrayExtra("ignoreParentId");

		fileMetaDataViewDataList = new ArrayList<>();

		pageStack = new Stack<>();
		currentManagerFilePageState = ManagerFilePageState.Normal;
		pathItemList = new LinkedList<>();
	}

	private void initView() {

		noselectBack = findViewById(R.id.back);

		tiltleTV = (TextView) findViewById(R.id.title);
		tiltleTV.setText(R.string.move_files_to);

		hsView = (HorizontalScrollView) findViewById(R.id.path_hs);
		mTextView = (TextView) findViewById(R.id.path_tv);

		swipeRefreshLayout = findViewById(R.id.refresh);

		fileListView = findViewById(R.id.files_list_id);

		setRecyclerViewAdapter();
		noData = findViewById(R.id.no_data);

		bottomGuideline = findViewById(R.id.guide_bottom);
		bottomGuideline.setGuidelinePercent(1.0f);
		moveTV = findViewById(R.id.move_file);

		// Root breadcrumb with id "/", which pairs with the empty pageStack.
		initRoot("[/]");

		setListener();
	}

	private void setListener() {

		noselectBack.setOnClickListener(view -> backToParentFolder());

		mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// Consumes long presses on the breadcrumb, so they start no other action.
		mTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		fileListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, fileListView, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Negative positions are ignored, and only folders can be opened; files show but
				// can't be tapped.
				if (position < 0) {
					return;
				}
				if (!fileMetaDataViewDataList.get(position).isFolder()) {
					return;
				}
				singleSelectItemClick(position);
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}

		}));

		swipeRefreshLayout.setOnRefreshListener(direction -> {

			// No refresh while a request is running or in Select state; the spinner is turned off
			// again right away.
			if (loading || currentManagerFilePageState == ManagerFilePageState.Select) {
				swipeRefreshLayout.setRefreshing(false);
				return;
			}
			resetLoading(true);
			loadData(currentParentId);
		});
		moveTV.setOnClickListener(v -> {
			moveFile();
		});
	}

	private void setRecyclerViewAdapter() {

		layoutManager = new GridLayoutManager(mContext, 1);
		fileListView.setLayoutManager(layoutManager);
		managerFileAdapter = new TransferCloudTargetFileAdapter(mContext, fileMetaDataViewDataList);
		fileListView.setAdapter(managerFileAdapter);
		((SimpleItemAnimator) fileListView.getItemAnimator()).setSupportsChangeAnimations(false);
	}


	/**
	 * The current list is saved under the items' parent id before loading the child, so going back
	 * can restore it from cache without a new request.
	 */
	private void singleSelectItemClick(int position) {
		recordPosition = position;
		FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(position);
		saveCacheData(fileMetaViewData.getParentId());
		pageStack.push(fileMetaViewData.getParentId());

		append(fileMetaViewData.getFileId(),fileMetaViewData.getName());

		fileMetaDataViewDataList.clear();
		managerFileAdapter.notifyDataSetChanged();
		loadData(fileMetaViewData.getFileId());

		// Stack size 1 means the first level below the root was just entered, so the back key now
		// navigates folders instead of leaving.
		if (pageStack.size() == 1) {
			changePageState(ManagerFilePageState.Folder);
		}
	}
	/**
	 * Returns true for every target state except Normal; onKeyDown uses this to decide whether it
	 * consumed the back key.
	 */
	private boolean changePageState(ManagerFilePageState toState) {

		currentManagerFilePageState = toState;
		boolean isBackInterrupt = true;

		switch (toState) {

			case Folder:
				intoFolder();
				break;

			case Normal:
				intoNormal();
				isBackInterrupt = false;
				break;
		}

		return isBackInterrupt;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * With an empty pageStack, Folder state falls back to Normal, so the back key at the root
	 * closes the activity.
	 */
	private void intoFolder() {

		currentManagerFilePageState = ManagerFilePageState.Folder;

		if (pageStack.size() == 0) {
			changePageState(ManagerFilePageState.Normal);
		}
	}

	private void intoNormal() {

		setNoSeleted();
	}

	/**
	 * At the root it finishes the activity. Otherwise it leaves Folder state when going back to
	 * the root, pops the parent id, drops the last breadcrumb plus its 3-character divider and
	 * reloads the list from cache.
	 */
	private void backToParentFolder() {

		if (pageStack.size() == 0) {
			FileMoveTargetActivity.this.finish();
			return;
		}
		if (pageStack.size() == 1) {
			changePageState(ManagerFilePageState.Normal);
		}
		if (pageStack.size() > 0) {
			currentParentId = pageStack.pop();

			int removeLength = pathItemList.removeLast().text.length();
			moveTV.setText(getString(R.string.move_to) + "\"" + pathItemList.getLast().text + "\"");
			CharSequence text = mTextView.getText();
			mTextView.setText(text.subSequence(0, text.length() - removeLength - 3));
		} else {
			currentParentId = null;
		}
		loadCacheData();
	}

	/**
	 * Shows the list saved for currentParentId by saveCacheData; missing or empty JSON shows the
	 * no-data view instead of requesting from the presenter again.
	 */
	private void loadCacheData() {

		super.showLoadingDialog();
		swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		fileMetaDataViewDataList.clear();
		managerFileAdapter.notifyDataSetChanged();

		String data = SavePreference.getStr(this,"local_"+currentParentId);
		//解析后返回的对象
		List<FileMetaViewData> cached = FastTransJson.fromToListJson(data, FileMetaViewData.class);
		if (cached == null || cached.size() <= 0 ) {
			findViewById(R.id.no_data).setVisibility(View.VISIBLE);
			resetLoading(false);
			checkItemsCount();
			super.stopLoadingDialog();
			return ;
		}
		fileMetaDataViewDataList.addAll(cached);
		managerFileAdapter.notifyDataSetChanged();

		if (recordPosition != -1) {
			fileListView.scrollToPosition(recordPosition);
		}
		resetLoading(false);
		checkItemsCount();
		super.stopLoadingDialog();
	}

	private void saveCacheData(String fileId) {
		// 把数据转换为json格式，并保存到SharedPreferences里
		String data = FastTransJson.toJson(fileMetaDataViewDataList);
		SavePreference.save(this,("local_"+fileId),data);
	}

	/**
	 * Returns true in every case; the only handled event moves the page into Select state.
	 */
	private boolean nofityFromManagerFileAdpter(SelectViewEvent event) {

		boolean isBackInterrupt = false;

		switch (event.type) {
			case changeToSelectPattern:

				if (currentManagerFilePageState != ManagerFilePageState.Select) {

					isBackInterrupt = changePageState(ManagerFilePageState.Select);
				}

				if (isBackInterrupt) {
					return true;
				}
				break;
		}

		return true;
	}

	/**
	 * Clears the list first, so stale entries don't show while the request runs; start "0" and
	 * count "10000" fetch the whole folder in one page.
	 */
	private void loadData(String newParentId) {
		super.showLoadingDialog();

		clearViewData();

		// 请求数据
		this.currentParentId = newParentId;
		FileListRequestData requestData = new FileListRequestData();
		requestData.setParentId(this.currentParentId);
		requestData.setStart("0");
		requestData.setCount("10000");
		loading = true;

		presenter.list(requestData);

	}
	private void clearViewData() {

		fileMetaDataViewDataList.clear();
		managerFileAdapter.notifyDataSetChanged();
	}

	/**
	 * An empty list calls intoFolder, which drops to Normal at the root, and shows the no-data
	 * view; a filled list hides it except in Select state.
	 */
	private void checkItemsCount() {
		if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
			intoFolder();
			noData.setVisibility(View.VISIBLE);
			bottomGuideline.setGuidelinePercent(1.0f);

		} else {
			if (currentManagerFilePageState != ManagerFilePageState.Select) {
				noData.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Copies the protocol entry into the adapter's view model; the selection flag is left at its
	 * default.
	 */
	private FileMetaViewData getFileMetaViewData(FileMetaData fileMetaData) {
		FileMetaViewData fileMetaVData = new FileMetaViewData();
		fileMetaVData.setParentId(fileMetaData.getParentId());
		fileMetaVData.setFileId(fileMetaData.getFileId());
		fileMetaVData.setFolder(fileMetaData.isFolder());
		fileMetaVData.setSize(fileMetaData.getSize());
		fileMetaVData.setName(fileMetaData.getFileName());
		fileMetaVData.setCreateTime(fileMetaData.getCreateTime());
		fileMetaVData.setThumbnailUrl(fileMetaData.getThumbnailUrl());
		return fileMetaVData;
	}

	private void initSortView() {
	}

	@Override
	public void list(List<FileMetaData> fileMetaDatas) {

		if (fileMetaDatas == null) {
			resetLoading(false);
			super.stopLoadingDialog();
			return;
		}

		for (FileMetaData fileMetaData : fileMetaDatas) {
			if(fileMetaData ==null)
				continue;
			boolean isIgnore = false;
			for (String  id : ignoreParentId){
				if(id.equals(fileMetaData.getFileId())){
					isIgnore = true;
					break;
				}
			}
			if(isIgnore)
				continue;


			fileMetaDataViewDataList.add(getFileMetaViewData(fileMetaData));
		}

		new FileSortUtil<FileMetaViewData>().folderSort(fileMetaDataViewDataList);

		managerFileAdapter.notifyDataSetChanged();

		if (recordPosition != -1) {

			fileListView.scrollToPosition(recordPosition);
		}
		fileMetaDatas.clear();
		resetLoading(false);

		checkItemsCount();
		initSortView();
		super.stopLoadingDialog();
	}

	@Override
	public void delete() {

	}

	@Override
	public void transfer() {
	}

	private void resetLoading(boolean loading) {
		this.loading = loading;
		swipeRefreshLayout.setRefreshing(loading);
	}

	/**
	 * Back key: in Select it clears selection and goes to Folder; in Folder it goes up one level
	 * and is consumed; in Normal it falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isBackInterrupt = false;

			//拦截返回按键
			switch (currentManagerFilePageState) {

				case Select:
					setNoSeleted();
					isBackInterrupt = changePageState(ManagerFilePageState.Folder);
					break;

				case Folder:
					backToParentFolder();
					isBackInterrupt = true;
					break;

				case Normal:
					break;

				default:
					isBackInterrupt = true;
					break;
			}

			if (isBackInterrupt) {

				return isBackInterrupt;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Clears the selection flag on every shown entry.
	 */
	private void setNoSeleted() {

		if (fileMetaDataViewDataList != null
				&& fileMetaDataViewDataList.size() > 0) {

			for (FileMetaViewData data : fileMetaDataViewDataList) {
				data.setSelect(false);
			}
		}
	}


	/**
	 * Breadcrumb entries in display order, root first; the last one is the folder named on the
	 * move button.
	 */
	private LinkedList<PathItem> pathItemList;

	private class PathItem {

		private PathItem(String id, String text) {
			this.id = id;
			this.text = text;
		}
		private String id;
		private String text;
	}

	/**
	 * Resets the breadcrumb text to just the root link and names the root on the move button.
	 */
	public void initRoot(String name) {

		mTextView.setText("");
		moveTV.setText(getString(R.string.move_to)+"\""+name+"\"");
		mTextView.append(createSpannableString("/", name));
		pathItemList.addLast(new PathItem("/",name));
	}

	/**
	 * Adds the divider and a link for the entered folder, then names it on the move button.
	 */
	public void append(String id, String text) {

		mTextView.append(DIV_STR);
		mTextView.append(createSpannableString(id, text));
		pathItemList.addLast(new PathItem(id,text));
		moveTV.setText(getString(R.string.move_to)+"\""+text+"\"");
		// Delayed by 100 ms so the scroll runs after the longer text is laid out and the new
		// breadcrumb shows at the right edge.
		hsView.postDelayed(new Runnable() {
			@Override
			public void run() {
				hsView.fullScroll(android.widget.ScrollView.FOCUS_RIGHT);
			}
		}, 100);
	}

	/**
	 * Same trimming as in backToParentFolder but without touching pageStack or reloading; the
	 * caller handles both.
	 */
	public void backParent() {

		int removeLength = pathItemList.removeLast().text.length();
		moveTV.setText(getString(R.string.move_to)+"\""+pathItemList.getLast().text+"\"");
		CharSequence text = mTextView.getText();
		mTextView.setText(text.subSequence(0, text.length() - removeLength - 3));
	}

	/**
	 * Both spans cover the whole name, so the full label is clickable and drawn in TEXT_COLOR;
	 * updateDrawState removes the underline.
	 */
	private SpannableString createSpannableString(String id, String text) {
		SpannableString sS = new SpannableString(text);
		sS.setSpan(new MyClickableSpan(id), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		sS.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sS;
	}

	private void moveFile() {
		// The root is sent as "/".
		String target = currentParentId==null?"/":currentParentId;
		// Refuses when the chosen folder equals the "targetId" extra, or when at the root and that
		// extra equals the external storage path; otherwise it posts the target and closes.
		if (target.equals(getIntent().getStringExtra("targetId")) || (currentParentId==null && Environment.getExternalStorageDirectory().getAbsolutePath().equals(getIntent().getStringExtra("targetId")))) {
			Snackbar.make(fileListView, R.string.cannot_move_to_same_directory, Snackbar.LENGTH_SHORT).show();
		}else {
			MoveFileMessage mfm = new MoveFileMessage();
			mfm.setFolderId(target);
			EventBusSendMsg.post(mfm);
			finish();
		}
	}
}
