/*
 * Lets the user pick contacts on the device and hand them to the shared transfer flow. Once
 * contact permissions are granted, loadData asks a MediaPresenter backed by a CContactModel for up
 * to 10000 contacts. The list callback converts them to ContactViewBean rows, sorts them by first
 * spelling and binds them to the ListView. Selection lives in selectedItems, and changeCount keeps
 * the counters and the select-all label in step with it. Pressing transfer serializes the selected
 * rows to JSON, passes them to send with the type "contact" and closes the screen.
 */
package com.zenrivio.anytrans.view.transfer;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.ContactAdapter;
import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.ContactViewBean;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.contact.CContactModel;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.view.explore.CheckConnectCode;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anytrans.widget.ContactAlphabeticIndexView;
import com.zenrivio.protocol.BucketResponseData;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransferContactActivity extends TransferBaseActivity implements IMediaView<Collection<BucketResponseData>, List<ContactBean>> {
    private ContactAlphabeticIndexView alphabeticIndexView;//contact alphabet index
    private ContactAdapter contactAdapter;
    /**
     * Only changeToSelectUi assigns this, and always to Select, so row taps toggle selection
     * whenever it holds that value.
     */
    private ManagerViewPageState currentPageState = ManagerViewPageState.Select;
    private ListView listView;
    protected MediaPresenter presenter;
    private Map<String, String> idtoUlrMap = new HashMap<>();
    /**
     * Maps a row position in contactViewBeans to that row's contact id as a string, so entries go
     * stale if the list is reordered or reloaded without clearing it.
     */
    private Map<Integer, String> selectedItems = new HashMap<>();
    /**
     * The same list instance is handed to ContactAdapter, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old rows.
     */
    private List<ContactViewBean> contactViewBeans = new ArrayList<>();
    /**
     * True from the moment loadData issues a request until list resets it, which keeps the
     * pull-to-refresh handler from starting a second load.
     */
    private boolean loading;
    /**
     * Remembers the last first-visible row so onScroll does work only when that row changes.
     */
    private int previousFirstVisibleItem;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ICMediaModel mediaModel;
    private TextView titleView;
    private TextView noContact;
    private TextView selectedCountTV;
    private TextView selectAll;
    private TextView tvTransfer;
    private RxPermissions rxPermissions;
    private CheckConnectCode checkConnectCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are bound before listeners are attached, and the presenter, model and
        // RxPermissions exist before openPermission can call loadData, so this call order must be
        // kept.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_contact);
        initView();
        initListener();
        initData();
        openPermission();
    }

    private void initData() {
        presenter = new MediaPresenter(this);
        presenter.attachView(this);
        mediaModel= new CContactModel();
        rxPermissions = new RxPermissions(this);
    }

    private void initView() {
        tvTransfer=findViewById(R.id.transfer);
        tvTransfer.setVisibility(View.VISIBLE);
        // The button label is the shared operation description followed by the count in
        // parentheses, starting at 0.
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", "0"));
        alphabeticIndexView = findViewById(R.id.contact_alphabetic_index_view);
        alphabeticIndexView.setCenterLetter( findViewById(R.id.center_letter));
        titleView =  findViewById(R.id.title_view);
        swipeRefreshLayout =  findViewById(R.id.refresh);
        noContact =  findViewById(R.id.tv_no_contact);
        selectedCountTV =  findViewById(R.id.title_transfer);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectAll =  findViewById(R.id.select_all_transfer);
        listView = findViewById(R.id.list_view);
        checkConnectCode =new CheckConnectCode(this);
    }

    private void loadData() {
        // The list is cleared and the count fixed at start 0 with count 10000, so every load
        // replaces the whole contact set in a single page.
        super.showLoadingDialog();
        clearViewData();
        presenter.setModel(mediaModel);
        PageQueryRequestModel pageQueryRequestModel = new PageQueryRequestModel();
        pageQueryRequestModel.setStart("0");
        pageQueryRequestModel.setCount("10000");
        // The flag is set before the request so a refresh gesture during the load is ignored. list
        // clears it through resetLoading(false).
        loading = true;
        presenter.list(pageQueryRequestModel);
    }

    private void clearViewData() {
        contactViewBeans.clear();
        idtoUlrMap.clear();
    }

    private void initListener() {
        tvTransfer.setOnClickListener(view -> {
            sendFiles();
        });
        findViewById(R.id.back_transfer).setOnClickListener(view -> {
            finish();
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A reload runs only when no load is in progress and the page is not in Select state.
            // Otherwise the spinner is stopped at once, so the gesture has no effect.
            if (!loading && ManagerViewPageState.Select != currentPageState) {
                resetLoading(true);
                loadData();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        alphabeticIndexView.setCallBack(letter -> {
            // Scans the sorted rows in order and scrolls to the first one whose initial matches
            // the tapped letter. With rows "Alice", "Bob", "Carl", tapping C scrolls to index 2.
            // Any initial outside A–Z is grouped under '#', and rows with an empty spelling are
            // skipped.
            for (int index = 0; index < contactViewBeans.size(); index++) {
                ContactViewBean contactBean = contactViewBeans.get(index);
                if (!TextUtils.isEmpty(StringUtils.getFirstSpell(contactBean.getDisplayname().getValue()))) {
                    char firstChar = StringUtils.getFirstSpell(contactBean.getDisplayname().getValue()).charAt(0);
                    if (firstChar < 'A' || firstChar > 'Z') {
                        firstChar = '#';
                    }
                    if (letter == firstChar) {
                        listView.smoothScrollToPositionFromTop(index, 0);
                        break;
                    }
                }
            }
        });

        selectAll.setOnClickListener(view -> {
            // The tag is null until the first tap or changeCount sets it, so it is seeded with
            // false before selectAll reads it as a boolean.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll();
            selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
                //only update the letter index when the first visible item changes
                if (previousFirstVisibleItem == firstVisibleItem) {
                    return;
                }

                previousFirstVisibleItem = firstVisibleItem;
                // The letter shown comes from the title text of the first child view on screen,
                // not from the data list, so it follows what the adapter actually rendered.
                View visibleView = listView.getChildAt(0);
                if (contactViewBeans.size() > 0 && visibleView != null) {
                    TextView title = visibleView.findViewById(R.id.title);
                    String content = title.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }

                    // The same A–Z to '#' folding as the index callback is used here, so the
                    // scroll position and the index bar agree on letters.
                    char firstChar = content.charAt(0);
                    if (firstChar < 'A' || firstChar > 'Z') {
                        firstChar = '#';
                    }

                    if (alphabeticIndexView.getSelectChar() != firstChar) {
                        alphabeticIndexView.scrollLetterTo(firstChar);
                    }

                    titleView.setText(content);
                }
            }
        });
    }

    /**
     * For each selected position this gathers every row whose id matches, then clears that row's
     * flag. Finally it empties the selection and refreshes the counters. It returns null when
     * nothing is selected.
     */
    private List<String> getTransIds() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return null;
        }
        List<String> transListIds = new ArrayList<>();
        Iterator iterator = selectedItems.keySet().iterator();
        while (iterator.hasNext()) {
            Integer index = (Integer) iterator.next();
            String id = selectedItems.get(index);
            Iterator<ContactViewBean> beanIterator = contactViewBeans.iterator();
            while (beanIterator.hasNext()) {
                if (("" + beanIterator.next().getId()).equals(id)) {
                    transListIds.add(id);
                }
            }
            contactViewBeans.get(index).setSelect(false);
            contactAdapter.notifyDataSetChanged();
        }
        selectedItems.clear();
        changeCount();
        return transListIds;
    }


    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Resets selection state and the select-all label to their idle values. A full reload is
     * triggered only once no rows remain.
     */
    private void updateViewAferDelete() {
        selectedItems.clear();
        selectAll.setTag(false);
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        contactAdapter.notifyDataSetChanged();
        if (contactViewBeans.size() == 0) {
            loadData();
        }
    }

    /**
     * Removes and returns the first row whose id, as a string, equals the argument. It returns
     * null for an empty argument or when nothing matches.
     */
    private ContactViewBean removeViewData(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        ContactViewBean contactViewBean = null;
        for (int i = 0; i < contactViewBeans.size(); i++) {
            String id = "" + contactViewBeans.get(i).getId();
            if (ids.equals(id)) {
                contactViewBean = contactViewBeans.remove(i);
                break;
            }
        }
        return contactViewBean;
    }


    private void selectAll() {
        if (contactViewBeans == null) {
            return;
        }
        selectedItems.clear();
        // The tag holds the current all-selected state, so the operation is its inverse. When
        // everything is already selected, every row is deselected and the map is left empty.
        boolean operation = !(boolean) selectAll.getTag();
        for (int index = 0; index < contactViewBeans.size(); index++) {
            ContactViewBean contactBean = contactViewBeans.get(index);
            contactBean.setSelect(operation);
            if (operation) {
                selectedItems.put(index, "" + contactBean.getId());
            }
        }

        // Row flags are updated even before the adapter exists. The redraw and counter refresh are
        // skipped in that case.
        if (contactAdapter == null) {
            return;
        }
        contactAdapter.notifyDataSetChanged();
        changeCount();
    }


    @Override
    public void list(List<ContactBean> media) {
        // The cast requires mediaModel to be a CContactModel, which initData guarantees.
        for (ContactBean contactBean : media) {
            contactViewBeans.add(((CContactModel) mediaModel).getContactViewBean(contactBean));
        }

        //according to alphabetical sorting
        Collections.sort(contactViewBeans, (left, right) -> StringUtils.getFirstSpell(left.getDisplayname().getValue()).compareTo(StringUtils.getFirstSpell(right.getDisplayname().getValue())));

        // The adapter is built only on the first load and wraps contactViewBeans. Later loads
        // refill that same list and just notify the adapter.
        if (contactAdapter == null) {
            contactAdapter = new ContactAdapter(this, contactViewBeans, new ContactAdapter.CallBack() {
                @Override
                public boolean onLongCLick(int position) {
                    // A long press toggles the row and forces Select state, so later plain taps
                    // keep toggling rows.
                    selectedPatternItemClick(position);
                    changeToSelectUi();//select ui change
                    return true;
                }

                @Override
                public void onItemClick(int position) {
                    if (currentPageState == ManagerViewPageState.Select) {
                        selectedPatternItemClick(position);
                        contactAdapter.notifyDataSetChanged();
                    } else {
                        try {
                            // Outside Select mode, the row opens the system contact at
                            // CONTENT_URI/id. If that fails, for example because no app handles
                            // it, a short snackbar appears instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contactAdapter.getItem(position).getId())));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            Snackbar.make(listView, getString(R.string.open_contact_failed), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            if (contactViewBeans.size() > 0) {
                // The sticky header starts at the first spelling of the first sorted contact,
                // before any scroll event updates it.
                titleView.setText(StringUtils.getFirstSpell(contactViewBeans.get(0).getDisplayname().getValue()));
            }
            listView.setAdapter(contactAdapter);
        } else {
            changeCount();
            contactAdapter.notifyDataSetChanged();
        }
        // Runs after every load, including an empty one, so the spinner, the empty-state text and
        // Select mode always match the result.
        resetLoading(false);
        showNoContact();
        changeToSelectUi();

        super.stopLoadingDialog();
    }

    private void showNoContact() {
        if (contactViewBeans == null || contactViewBeans.size() == 0) {
            noContact.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            noContact.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void delete() {
    }

    @Override
    public void albumList(Collection<BucketResponseData> list) {

    }

    @Override
    public void transfer() {
    }

    /**
     * Toggles one row. The map entry is removed or added to mirror the row's new flag, then the
     * counters are refreshed. The caller is responsible for redrawing the list.
     */
    private void selectedPatternItemClick(int position) {
        ContactViewBean contactViewBean = contactViewBeans.get(position);
        boolean selected = contactViewBean.isSelect();
        if (selected) {
            selectedItems.remove(position);
        } else {
            selectedItems.put(position, "" + contactViewBean.getId());
        }
        contactViewBean.setSelect(!selected);
        changeCount();
    }

    private void changeCount() {
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        tvTransfer.setText(StringUtils.format(SelectFilesManager.getInstance().getOperationDes() + "(%1$s)", String.valueOf(selectedItems.size())));

        // Select-all reads as active only when every row is selected and at least one row exists.
        // With 5 rows and 5 selected the label becomes "deselect all", and with 0 rows it stays
        // "select all".
        if (contactViewBeans != null && selectedItems.size() == contactViewBeans.size() && contactViewBeans.size() > 0) {
            selectAll.setTag(true);
        } else {
            selectAll.setTag(false);
        }
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    protected void sendFiles() {
        // A null result means nothing is selected, so the button does nothing and the screen stays
        // open.
        List<String> transList = getTransList();
        if (transList == null) {
            return;
        }
        super.send(transList, "contact");
        finish();
    }

    private List<String> getTransList() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return null;
        }
        // All selected contacts go into one list, serialized as a single JSON string. Three
        // selected contacts yield a one-element list holding that one JSON string. The matching is
        // by id, so duplicate ids would add a bean more than once.
        List<ContactViewBean> transList = new ArrayList<>();
        Iterator iterator = selectedItems.keySet().iterator();
        while (iterator.hasNext()) {
            Integer index = (Integer) iterator.next();
            String id = selectedItems.get(index);
            Iterator<ContactViewBean> beanIterator = contactViewBeans.iterator();
            while (beanIterator.hasNext()) {
                ContactViewBean contactViewBean = beanIterator.next();
                if (("" + contactViewBean.getId()).equals(id)) {
                    transList.add(contactViewBean);
                }
            }
            // Each selected row's flag is cleared here, and the map is emptied below, so after
            // sending the screen shows no selection.
            contactViewBeans.get(index).setSelect(false);
            contactAdapter.notifyDataSetChanged();
        }

        String json = FastTransJson.toJson(transList);
        List<String> finalList = new ArrayList<>();
        finalList.add(json);

        selectedItems.clear();
        changeCount();
        return finalList;
    }

    private void changeToSelectUi() {
        currentPageState = ManagerViewPageState.Select;
        // Requires the adapter to exist, which holds in both callers: the long-press callback and
        // the end of list.
        contactAdapter.changeToSelect(true);
    }

    private void openPermission() {
        // Both contact permissions are requested together and reported as one combined result.
        // granted is true only if both are granted. Contacts load only on that path.
        rxPermissions.requestEachCombined(
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS)
                .subscribe(permission -> {
                    if (permission.granted) {
                        loadData();
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        Toast.makeText(this,
                                getResources().getString(R.string.permission_dialog), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Denied permission with ask never again
                        // Need to go to the settings
                        Toast.makeText(this,
                                getResources().getString(R.string.permission_dialog_ex),
                                Toast.LENGTH_SHORT)
                                .show();
                        // When the user has chosen not to be asked again, the app's system
                        // settings page is opened so access can be granted there.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())));
                    }
                });
    }
}
