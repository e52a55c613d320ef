/*
 * Lists the device's contacts, sorted by first spelling, with a letter index, a selection mode and
 * bulk delete, send, upload and share actions. onCreate wires views, listeners, the presenter and
 * contact model, then asks for contact permissions; a grant calls loadData, which asks the
 * presenter for a list, and the list callback builds the rows. The shared state is
 * contactViewBeans (the same list instance backs the adapter), selectedItems (list position to
 * contact id) and currentManagerPageState. The send, share and upload actions read the selection,
 * then clear it and unmark the rows; delete instead removes the matching rows from the list.
 */
package com.zenrivio.anytrans.view.contact;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.ContactAdapter;
import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.ContactViewBean;
import com.zenrivio.anytrans.cmodel.common.ICMediaModel;
import com.zenrivio.anytrans.cmodel.contact.CContactModel;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.contact.ContactVCF;
import com.zenrivio.anytrans.presenter.MediaPresenter;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.explore.CheckConnectCode;
import com.zenrivio.anytrans.view.explore.ExploreBaseActivity;
import com.zenrivio.anytrans.view.explore.PopSwitch;
import com.zenrivio.anytrans.view.viewinterface.IMediaView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anytrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.anytrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anytrans.widget.ContactAlphabeticIndexView;
import com.zenrivio.anytrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.BucketResponseData;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import misavik.util.TextUtil;

public class ContactActivity extends ExploreBaseActivity implements IMediaView<Collection<BucketResponseData>, List<ContactBean>> {

    private ListView listView;
    private ContactAlphabeticIndexView alphabeticIndexView;
    private TextView titleView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ContactAdapter contactAdapter;
    private boolean loading;
    protected MediaPresenter presenter;
    private ICMediaModel mediaModel;
    private TextView noContact;
    private ImageButton tvChangeToSelectState;
    private ImageButton ibReturn;//返回
    private Group noselectTopGroup;
    private TextView title;//没选中的标题
    private Group selectTopGroup;

    private TextView selectedCountTV;
    private TextView selectAll;
    private TextView tvCancelSelectState;
    private Guideline guide;
    private View viewTitleBg;
    private ImageView ivArrow;

    private BottomSelectedMenuGridView gridView;

    private PopSwitch popSwitch;
    /**
     * Normal or Select; Select turns row clicks into selection toggles, blocks pull-to-refresh,
     * and makes the back key leave selection mode instead of closing the screen.
     */
    private ManagerViewPageState currentManagerPageState = ManagerViewPageState.Normal;
    private Map<String, String> idtoUlrMap = new HashMap<>();
    /**
     * Keys are row positions in contactViewBeans at the time of selection, values are the contact
     * id as a string; selectAll fills it for every position, and row clicks add or remove single
     * entries.
     */
    private Map<Integer, String> selectedItems = new HashMap<>();
    /**
     * Filled by list() and emptied by clearViewData; the adapter holds this same instance, so
     * changes show once notifyDataSetChanged is called.
     */
    private List<ContactViewBean> contactViewBeans = new ArrayList<>();
    /**
     * Lets onScroll skip work until the first visible row actually changes.
     */
    private int previousFirstVisibleItem;
    private RxPermissions rxPermissions;
    private CheckConnectCode checkConnectCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: listeners need the views from initView, and openPermission needs
        // rxPermissions plus, through loadData, the presenter and model created in initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
        initListener();
        initData();
        openPermission();
    }

    private void initData() {
        // The presenter reports results back through the IMediaView callbacks below, such as
        // list().
        this.presenter = new MediaPresenter(this);
        this.presenter.attachView(this);
        this.mediaModel = new CContactModel();
        rxPermissions = new RxPermissions(this);
    }

    private void initView() {
        this.alphabeticIndexView = findViewById(R.id.contact_alphabetic_index_view);
        alphabeticIndexView.setCenterLetter(findViewById(R.id.center_letter));
        this.titleView = findViewById(R.id.title_view);
        this.swipeRefreshLayout = findViewById(R.id.refresh);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.color_selected_text, R.color.color_delete_disable);
        this.noContact = findViewById(R.id.tv_no_contact);

        tvChangeToSelectState = findViewById(R.id.select);
        ibReturn = findViewById(R.id.back);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        title = findViewById(R.id.title);
        title.setText(R.string.pop_select_category_contact);

        selectedCountTV = findViewById(R.id.selected_count);
        selectAll = findViewById(R.id.select_all);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);
        // Sorting is hidden here because rows are always ordered by first spelling in list().
        findViewById(R.id.sort).setVisibility(View.GONE);
        guide = findViewById(R.id.guide_top_group);
        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.VISIBLE);
        viewTitleBg = findViewById(R.id.title_bg);



        gridView = findViewById(R.id.include_bottomgroup_selected);
        // The bottom action grid starts hidden; changeCount shows it only while at least one row
        // is selected.
        gridView.changeToSimpleMode();

        listView = findViewById(R.id.list_view);

        checkConnectCode = new CheckConnectCode(this);
    }
    private void loadData() {
        // Clears the old rows first, so list() appends into an empty list instead of duplicating
        // entries.
        super.showLoadingDialog();

        clearViewData();

        this.presenter.setModel(mediaModel);
        PageQueryRequestModel pageQueryRequestModel = new PageQueryRequestModel();
        // The page request takes strings; asking for up to 10000 from start 0 loads everything in
        // one request as one page.
        pageQueryRequestModel.setStart("0");
        pageQueryRequestModel.setCount("10000");
        // Set before the request so a pull-to-refresh during loading is ignored; list() clears it
        // through resetLoading(false).
        loading = true;
        this.presenter.list(pageQueryRequestModel);
    }

    private void clearViewData() {
        // The select button stays hidden while loading and is shown again by showNoContact once
        // rows exist.
        tvChangeToSelectState.setVisibility(View.GONE);
        contactViewBeans.clear();
        idtoUlrMap.clear();
    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh is refused while a load is in flight or while rows are selectable, since
            // reloading would rebuild the positions selectedItems is keyed by.
            if (loading || ManagerViewPageState.Select == currentManagerPageState) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            resetLoading(true);
            loadData();
        });

        gridView.setCallBack("Contact",new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                FirebaseClient.send("local_delete_item",new String[]{"content_type","amount"},new String[]{"Contact",""+selectedItems.size()});
                DeleteAsync deleteAsync = new DeleteAsync(ContactActivity.this,selectedItems) {
                    @Override
                    public void delete(int position) {
                        // The argument is used as a key of selectedItems to find the contact id,
                        // and the row is dropped from the view list before the contact is deleted
                        // through the model.
                        String id = selectedItems.get(position);
                        ContactViewBean bean = removeViewData(id);
                       // Nothing is deleted when the id is empty or no row carries it.
                       if (bean==null)return;
                        ((CContactModel) mediaModel).deleteContact(bean.getRowContactId()+"",""+bean.getId());

                        try {
                            // Pauses two seconds after each contact, so deleting n contacts takes
                            // at least 2n seconds on whatever thread runs this.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void complete() {
                        // Resets the selection UI; if the last row was deleted, this reloads and
                        // shows the empty state.
                        updateViewAferDelete();
                        changeCount();

                    }

                    @Override
                    public void deleteConfirm() {

                    }
                };
                deleteAsync.ensureDelete();
            }

            @Override
            public void send() {
                FirebaseClient.send("local_transfer_item",new String[]{"content_type","amount"},new String[]{"Contact",""+selectedItems.size()});
                // The transfer only starts from the connection check's callback, which then packs
                // the selection through sendFiles.
                checkConnectCode.setTransferClick(selectedItems.size(), result -> sendFiles());
            }

            @Override
            public void upload() {
                FirebaseClient.send("local_upload_item",new String[]{"content_type","amount"},new String[]{"Contact",""+selectedItems.size()});
                uploadVCF();
            }

            @Override
            public void share() {
                FirebaseClient.send("local_share_item","content_type","Contact");
                shareVCF();
            }
        });

        alphabeticIndexView.setCallBack(letter -> {
            // Scans rows in sorted order and jumps to the first whose bucket matches the tapped
            // letter; if none matches, the list does not move.
            for (int i = 0; i < contactViewBeans.size(); i++) {

                ContactViewBean contactViewBean = contactViewBeans.get(i);

                if (TextUtils.isEmpty(StringUtils.getFirstSpell(contactViewBean.getDisplayname().getValue()))) {
                    continue;
                }
                char c = StringUtils.getFirstSpell(contactViewBean.getDisplayname().getValue()).charAt(0);
                // Any first spelling outside A to Z falls into the '#' bucket; for example a name
                // spelled "3Com" gives '3', which becomes '#'.
                if (c < 'A' || c > 'Z') {
                    c = '#';
                }
                if (letter == c) {
                    listView.smoothScrollToPositionFromTop(i, 0);
                    return;
                }
            }
        });

        viewTitleBg.setOnClickListener(v -> {
           try {
               popSwitch = new PopSwitch(this);
               popSwitch.showPop(guide, "contact", ivArrow);
           }catch (Exception e){
               e.printStackTrace();
               LogMessagerUtil.error(getClass(),e.getMessage());
           }

        });
        tvCancelSelectState.setOnClickListener(v ->cancelSelect() );
        // The tag holds whether every row is currently selected; it starts as false on the first
        // tap.
        selectAll.setOnClickListener(v->{
            if (selectAll.getTag()==null){
                selectAll.setTag(false);
            }
            // selectAll reads the old tag to decide whether to select or clear, and changeCount
            // inside it sets the new tag, which the next line uses for the label.
            selectAll();
            selectAll.setText((boolean) selectAll.getTag()?R.string.deselect_all:R.string.select_all);
            if ((boolean)selectAll.getTag()){
                FirebaseClient.send("local_enter_action_mode","content_type","Contact");
            }
        });
        ibReturn.setOnClickListener(view->{
            finish();
        });
        tvChangeToSelectState.setOnClickListener(v ->{
            // Shows the count before entering selection mode; the action grid stays hidden until
            // changeCount finds a selection.
            selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count),  String.valueOf(selectedItems.size())));
            changeToSelectUi();

        } );

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                if (previousFirstVisibleItem != firstVisibleItem) {
                    previousFirstVisibleItem = firstVisibleItem;
                    // The row's title text is taken as the current letter; lowercase or non-Latin
                    // letters fall outside A to Z and map to '#', so 'M' stays 'M' while 'm'
                    // becomes '#'.
                    View firstView = listView.getChildAt(0);
                    if (contactViewBeans.size() > 0 && null != firstView) {
                        TextView firstRowTitle = firstView.findViewById(R.id.title);
                        String firstLetter = firstRowTitle.getText().toString();
                        if (TextUtils.isEmpty(firstLetter)) return;
                        char c = firstLetter.charAt(0);
                        if (c < 'A' || c > 'Z') {
                            c = '#';
                        }
                        // The index is only moved when its letter differs, and the header text is
                        // then set to the row title as shown.
                        if (alphabeticIndexView.getSelectChar() != c) {
                            alphabeticIndexView.scrollLetterTo(c);
                        }
                        titleView.setText(firstLetter);
                    }
                }
            }
        });
    }

    /**
     * 分享vcf
     */
    private void shareVCF() {
        ProgressDialog progressDialog = new ProgressDialog(ContactActivity.this);
        progressDialog.setMessage(getString(R.string.create_vcf_waiting));
        progressDialog.show();

        // The work function ignores its argument and writes a vCard from the captured ids; the
        // consumer then shares the file only if a non-empty path to an existing file came back.
        RxJavaUtil rxJavaUtil = new RxJavaUtil<List<String>>();
        List<String> transIds = getTransIds();
        rxJavaUtil.syncRun(transIds,
                (IFunction<List, String>) ids->new ContactVCF().getVcardFile(transIds),
                (IConsumer<String>) result->{
            if (TextUtil.isEmpty(result)){
                return;
            }
            File file = new File(result);
            if (!file.exists()){
                return;
            }
            shareVCFFile(result);
            progressDialog.dismiss();
        });

    }
    private void shareVCFFile(String path){
        ArrayList<Uri> vcfUris = new ArrayList<>();
        // The authority must match a FileProvider declared under the app's package name plus
        // ".fileprovider", or getUriForFile throws.
        Uri vcfUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        vcfUris.add(vcfUri);
        baseShare(vcfUris);
    }

    /**
     * 上传vcf
     */
    private void uploadVCF() {
        ProgressDialog progressDialog = new ProgressDialog(ContactActivity.this);
        progressDialog.setMessage(getString(R.string.create_vcf_waiting));
        progressDialog.show();

        // Same vCard step as sharing; the resulting single file is uploaded with its byte length
        // and no third argument.
        RxJavaUtil rxJavaUtil = new RxJavaUtil<List<String>>();
        List<String> transIds = getTransIds();
        rxJavaUtil.syncRun(transIds,
                (IFunction<List, String>) ids->new ContactVCF().getVcardFile(transIds),
                (IConsumer<String>) result->{
            if (TextUtil.isEmpty(result)){
                return;
            }
            File file = new File(result);
            if (!file.exists()){
                return;
            }
            List<String> filePaths = new ArrayList<>();
            filePaths.add(result);
            uploadFiles(filePaths,file.length(),null);
            progressDialog.dismiss();
        });
    }

    private List<String> getTransIds() {
        // Returns null when nothing is selected.
        if (null == this.selectedItems || this.selectedItems.size() == 0) return null;
        List<String> transIds = new ArrayList<>();

        // For each selected position, collects its id once for every row still holding that id,
        // then unmarks the row at that position.
        Iterator<Integer> iterator = selectedItems.keySet().iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            String contactId = selectedItems.get(key);
            for (ContactViewBean bean : contactViewBeans) {
                if (("" + bean.getId()).equals(contactId)) {
                    transIds.add(contactId);
                }
            }

            // The position key indexes contactViewBeans directly, so it must still be inside the
            // list at this point.
            contactViewBeans.get(key).setSelect(false);
            contactAdapter.notifyDataSetChanged();
        }

        // Consumes the selection: after this the count reads zero and the action grid is hidden by
        // changeCount.
        this.selectedItems.clear();
        changeCount();
        return transIds;
    }

    private void resetLoading(boolean isLoading) {
        this.loading = isLoading;
        // Keeps the pull-to-refresh spinner in step with the loading flag.
        this.swipeRefreshLayout.setRefreshing(isLoading);
    }

    private void updateViewAferDelete() {
        selectedItems.clear();
        selectAll.setTag(false);
        // The tag is forced to false, so the label always reads "select all" here.
        selectAll.setText(((boolean)selectAll.getTag())?R.string.deselect_all:R.string.select_all);

        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf("0")));
        contactAdapter.notifyDataSetChanged();
        // An emptied list triggers a reload, which also brings up the no-contact state.
        if (contactViewBeans.size() == 0) loadData();
    }

    private ContactViewBean removeViewData(String id) {
        if (TextUtils.isEmpty(id)) return null;
        ContactViewBean bean = null;
        for (int i = 0; i < contactViewBeans.size(); i++) {
            // Ids are compared as strings; only the first matching row is removed, and null comes
            // back for an empty id or no match.
            if (id.equals("" + contactViewBeans.get(i).getId())) {
                bean = contactViewBeans.remove(i);
                break;
            }
        }
        return bean;
    }

    private void selectAll() {
        if (contactViewBeans == null) return;
        selectedItems.clear();
        // Inverts the current state: with the tag false and 4 rows, all 4 are marked and put into
        // selectedItems under positions 0 to 3; with it true, all are unmarked and the map stays
        // empty.
        boolean select = !(boolean) selectAll.getTag();
        for (int i = 0; i < contactViewBeans.size(); i++) {
            ContactViewBean contactViewBean = contactViewBeans.get(i);
            contactViewBean.setSelect(select);
            if (select) selectedItems.put(i, ""+contactViewBean.getId());
        }
        contactAdapter.notifyDataSetChanged();
        changeCount();
    }

    private void cancelSelect() {
        // Leaves selection mode: drops every selection, restores the normal title bar, hides the
        // action grid and shows the select button again.
        currentManagerPageState = ManagerViewPageState.Normal;
        contactAdapter.changeToSelect(false);
        setNoSelect();
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        ivArrow.setVisibility(View.VISIBLE);
        tvChangeToSelectState.setVisibility(View.VISIBLE);

    }

    private void setNoSelect() {
        selectedItems.clear();
        selectAll.setTag(false);
        selectAll.setText(((boolean)selectAll.getTag())?R.string.deselect_all:R.string.select_all);
        for (ContactViewBean bean : contactViewBeans) {
            bean.setSelect(false);
        }
    }



    @Override
    public void list(List<ContactBean> list) {
        // Each bean is turned into a view row by the contact model and appended to
        // contactViewBeans.
        for (ContactBean contactBean : list) {
            ContactViewBean contactViewBean = ((CContactModel) mediaModel).getContactViewBean(contactBean);
            contactViewBeans.add(contactViewBean);
        }

        // Rows are ordered by the first spelling of the display name, which is the same key the
        // index and headers use.
        Collections.sort(contactViewBeans, (contactViewBean, t1) -> StringUtils.getFirstSpell(contactViewBean.getDisplayname().getValue()).compareTo(StringUtils.getFirstSpell(t1.getDisplayname().getValue())));

        // The adapter is built once; later loads reuse it, since it already holds this list
        // instance.
        if (this.contactAdapter == null) {
            this.contactAdapter = new ContactAdapter(this, this.contactViewBeans, new ContactAdapter.CallBack() {
                @Override
                public boolean onLongCLick(int position) {
                    // A long press selects the row and switches to selection mode in one step.
                    selectedPatternItemClick(position);
                    changeToSelectUi();
                    return true;
                }

                @Override
                public void onItemClick(int position) {
                    if (currentManagerPageState == ManagerViewPageState.Select) {
                        selectedPatternItemClick(position);
                        contactAdapter.notifyDataSetChanged();
                    } else {
                        try {

                            // Outside selection mode a tap opens the contact by appending the row
                            // id to the Contacts content URI; any failure is caught and reported
                            // with a snackbar.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contactAdapter.getItem(position).getId()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Snackbar.make(listView,getString(R.string.open_contact_failed),Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // The sticky header starts at the first row's first spelling when rows exist.
            if (this.contactViewBeans.size() > 0)
                titleView.setText(StringUtils.getFirstSpell(this.contactViewBeans.get(0).getDisplayname().getValue()));

            listView.setAdapter(this.contactAdapter);
        } else {
            changeCount();
            this.contactAdapter.notifyDataSetChanged();
        }
        // Ends loading in one place for both the first and later loads.
        resetLoading(false);
        showNoContact();
        super.stopLoadingDialog();
    }

    private void showNoContact() {
        // With no rows, selection mode is left and only the empty message stays visible; otherwise
        // the select button is shown unless rows are already selectable.
        if (null == contactViewBeans || contactViewBeans.size() == 0) {
            cancelSelect();
            noContact.setVisibility(View.VISIBLE);
            tvChangeToSelectState.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.GONE);

        } else {
            titleView.setVisibility(View.VISIBLE);
            noContact.setVisibility(View.INVISIBLE);

            if (currentManagerPageState != ManagerViewPageState.Select) {
                tvChangeToSelectState.setVisibility(View.VISIBLE);
            }
        }
    }

    private void selectedPatternItemClick(int position) {
        ContactViewBean contactViewBean = contactViewBeans.get(position);
        boolean isSelect = contactViewBean.isSelect();
        if (isSelect) {
            // Toggles by position: a marked row is removed from the map, an unmarked one is added
            // with its id, and the row's flag flips to match.
            this.selectedItems.remove(position);
        } else {
            this.selectedItems.put(position,""+contactViewBean.getId());
        }
        contactViewBean.setSelect(!isSelect);
        changeCount();
    }

    private void changeCount() {
        // The action grid shows only when something is selected; if the last row is already
        // visible, the list scrolls to it again.
        if (selectedItems.size() == 0 || contactViewBeans.size() <= 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            if (listView.getLastVisiblePosition() == contactViewBeans.size() - 1) {
                listView.smoothScrollToPosition(contactViewBeans.size() - 1);
            }
        }
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count),
                String.valueOf(selectedItems.size())));
        // The tag becomes true only when every row is selected and the list is not empty; for
        // example 3 of 5 selected leaves it false, so the label reads "select all".
        if (contactViewBeans == null || selectedItems.size() != contactViewBeans.size() || contactViewBeans.size() <= 0){
            selectAll.setTag(false);
        }else {
            selectAll.setTag(true);
        }

        selectAll.setText(((boolean)selectAll.getTag())?R.string.deselect_all:R.string.select_all);
    }
    @Override
    public void albumList(Collection<BucketResponseData> list) {

    }

    @Override
    public void delete() {
    }

    @Override
    public void transfer() {
    }

    protected void sendFiles() {
        // Nothing is sent when the selection is empty, because getTransList then returns null.
        List<String> transList = getTransList();
        if (transList == null) return;
        super.send(transList, "contact");
    }

    private List<String> getTransList() {
        if (null == this.selectedItems || this.selectedItems.size() == 0) return null;
        // Collects the selected rows themselves rather than their ids, unmarks each selected
        // position, then packs the whole list as one JSON string.
        List transList = new ArrayList();

        Iterator<Integer> iterator = selectedItems.keySet().iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            String contactId = selectedItems.get(key);
            for (ContactViewBean bean : contactViewBeans) {
                if ((""+bean.getId()).equals(contactId)){
                    transList.add(bean);
                }
            }

            contactViewBeans.get(key).setSelect(false);
            contactAdapter.notifyDataSetChanged();
        }
        String json = FastTransJson.toJson(transList);
        List<String> transListJson = new ArrayList<>();
        // The caller receives a single-element list whose one entry holds every selected contact.
        transListJson.add(json);
        this.selectedItems.clear();
        changeCount();
        return transListJson;
    }

    private void changeToSelectUi() {
        currentManagerPageState = ManagerViewPageState.Select;
        // Enters selection mode without selecting anything; the action grid appears only after a
        // row is chosen.
        contactAdapter.changeToSelect(true);
        noselectTopGroup.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
        tvChangeToSelectState.setVisibility(View.INVISIBLE);
    }

    private void openPermission(){
        // After an earlier refusal was saved, with either permission still missing, only a hint is
        // shown and no load happens.
        if (SavePreference.getBoolean(this,"RefuseContact") && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED  || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)){
            Toast.makeText(ContactActivity.this, R.string.please_open_contact, Toast.LENGTH_SHORT).show();
        }else {
            // The combined result is granted only if both permissions are; a denial with rationale
            // stores the refusal, and a denial without rationale does nothing.
            rxPermissions.requestEachCombined(Manifest.permission.WRITE_CONTACTS,Manifest.permission.READ_CONTACTS)
                .subscribe(permission -> {
                if (permission.granted) {
                    // All permissions are granted !
                    loadData();
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // At least one denied permission without ask never again
                    SavePreference.save(this, "RefuseContact", true);
                    Toast.makeText(
                            ContactActivity.this, getResources().getString(R.string.permission_dialog), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){//防止返回键退到其它页面
            // In selection mode the back key only leaves selection mode; otherwise default
            // handling applies.
            if (currentManagerPageState==ManagerViewPageState.Select){
                cancelSelect();
                return true;

            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
