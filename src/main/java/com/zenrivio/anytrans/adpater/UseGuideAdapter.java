package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide list of the transfer home screen, shown while there is no transfer history: connecting a
 * computer, a phone, a web browser, and adding a cloud drive. Each row carries its UseGuide as the
 * row view's tag, which the item click reads.
 */
public class UseGuideAdapter extends BaseAdapter {
    private Context context;
    private List<UseGuide> useGuides = new ArrayList<>();

    public UseGuideAdapter(Context context) {
        this.context = context;
        useGuides.add(new UseGuide(R.mipmap.home_client, R.string.transfer_guide_pc_title, R.string.transfer_guide_pc_content,
                context.getString(R.string.connect_pc_via_wifi), context.getString(R.string.explore_connect_computer), "computer"));
        useGuides.add(new UseGuide(R.mipmap.home_phone, R.string.transfer_guide_phone_title, R.string.transfer_guide_phone_content,
                context.getString(R.string.connect_to_phone), context.getString(R.string.explore_connect_phone), "phone"));
        useGuides.add(new UseGuide(R.mipmap.home_web, R.string.transfer_guide_web_title, R.string.transfer_guide_web_content,
                context.getString(R.string.connect_to_web), context.getString(R.string.explore_connect_web), "web"));
        useGuides.add(new UseGuide(R.mipmap.home_cloud, R.string.transfer_guide_cloud_title, R.string.transfer_guide_cloud_content,
                null, null, "cloud"));
    }

    @Override
    public int getCount() {
        return useGuides.size();
    }

    @Override
    public UseGuide getItem(int position) {
        return useGuides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_use_guide, parent, false);
        }
        UseGuide useGuide = getItem(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(useGuide.getIcon());
        ((TextView) view.findViewById(R.id.title)).setText(useGuide.getTitle());
        ((TextView) view.findViewById(R.id.content)).setText(useGuide.getContent());
        view.setTag(useGuide);
        return view;
    }

    public static class UseGuide {
        private int icon;
        private int title;
        private int content;
        private String url;
        private String webViewTitle;
        private String fireBaseType;

        public UseGuide(int icon, int title, int content, String url, String webViewTitle, String fireBaseType) {
            this.icon = icon;
            this.title = title;
            this.content = content;
            this.url = url;
            this.webViewTitle = webViewTitle;
            this.fireBaseType = fireBaseType;
        }

        public int getIcon() {
            return icon;
        }

        public int getTitle() {
            return title;
        }

        public int getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getWebViewTitle() {
            return webViewTitle;
        }

        public String getFireBaseType() {
            return fireBaseType;
        }
    }
}
