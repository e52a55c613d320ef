/*
 * Fragment that inflates the share_fragment layout and keeps a TransportPresenter attached from
 * onCreate until onDestroy; show receives a Bitmap but does nothing with it.
 */
package com.zenrivio.anytrans.view.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.presenter.TransportPresenter;
import com.zenrivio.anytrans.view.viewinterface.IView;

public class ShareFragment extends Fragment implements IView<Bitmap>
{
    private static final String TAG = ShareFragment.class.getName();

    protected TransportPresenter presenter;
    private Context mContext;

    @Override
    public void show(Bitmap data)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created and attached here, then detached and dropped in onDestroy.
        this.presenter = new TransportPresenter<>(this);
        this.presenter.attachView(this);
        this.mContext = this.getContext();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.presenter.dettachView();
        this.presenter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        return View.inflate(getContext(), R.layout.share_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
}
