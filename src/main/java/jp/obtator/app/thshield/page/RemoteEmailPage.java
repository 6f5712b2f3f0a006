/*
 * Lists the remote email addresses stored on the server through PushApi, lets the user add one
 * through RemoteEmailDialog, and lets them release one from each row. The add dialog reports back
 * through onActivityResult with request code 101, which calls registEmail. Each row's release
 * button calls releaseEmail with the address stored in its tag. After either call succeeds,
 * getEmailList fetches the list again and replaces emailList, and the adapter always reads that
 * field when it binds, so the server stays the only source of the list's contents.
 */
package jp.obtator.app.thshield.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.obtator.app.thshield.MyApplication;
import jp.obtator.app.thshield.R;
import jp.obtator.app.thshield.dialog.RemoteEmailDialog;
import jp.obtator.app.thshield.util.PushApi;
import jp.obtator.lib.util.L;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;

/**
 * Regist Remote Email Address Page
 * <p/>
 */
public class RemoteEmailPage extends Fragment {

    //Application
    private MyApplication app;

    /**
     * Created in onCreate from the application context; every list, add and release call goes
     * through it.
     */
    private PushApi api;

    private RecyclerView listView;

    /**
     * Replaced as a whole by each fetch result, never edited in place, so the list shown is always
     * the latest server response.
     */
    private List<String> emailList = new ArrayList<>();

    /**
     * Reads the emailList field at bind time, so assigning a new list and calling
     * notifyDataSetChanged is enough to redraw.
     */
    private RecyclerView.Adapter<Holder> adapter = new RecyclerView.Adapter<Holder>() {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_remote_email, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            String email = emailList.get(position);
            holder.emailView.setText(email);
            // Holders are reused across rows, so the address is stored on the button at each bind
            // rather than captured when the holder is created.
            holder.releaseView.setTag(email);
        }

        @Override
        public int getItemCount() {
            return emailList.size();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = S.cast(getActivity().getApplicationContext());
        api = new PushApi(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_remote_email, container, false);

        listView = V.find(root, R.id.list);

        ImageButton btnAdd = V.find(root, R.id.add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteEmailDialog dialog = RemoteEmailDialog.newInstance();
                //add activity result
                dialog.setTargetFragment(RemoteEmailPage.this, 101);
                dialog.show(getFragmentManager(), "");
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is attached before the first fetch, so it shows an empty list until
        // getEmailList's callback swaps in the result.
        listView.setAdapter(adapter);

        //登録されたアドレスの呼び出し
        getEmailList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void getEmailList() {
        api.getRemoteMailList(new PushApi.OnApiResultListListener() {
            @Override
            public void onComplete(List<String> result) {
                // The result is assigned as it is, so whatever PushApi returns becomes the list
                // the adapter reads.
                emailList = result;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void registEmail(String email) {
        api.registRemoteEmail(email, new PushApi.OnApiListener() {
            @Override
            public void onComplete(boolean result) {
                // On success the list is fetched again instead of adding the address locally; on
                // failure the current list is kept and a toast is shown.
                if (result) {
                    //success
                    getEmailList();
                    adapter.notifyDataSetChanged();
                } else {
                    //fail
                    V.msg(getActivity(), R.string.toast_remote_email_add_error);
                }
            }
        });
    }

    /**
     * Called from a row's release button with the address taken from that row's tag.
     */
    private void releaseEmail(String email) {
        api.releaseRemoteEmail(email, new PushApi.OnApiListener() {
            @Override
            public void onComplete(boolean result) {
                //再度一覧を更新
                if (result) {
                    //success
                    getEmailList();
                    adapter.notifyDataSetChanged();

                } else {
                    //fail
                    V.msg(getActivity(), R.string.toast_remote_email_delete_error);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Null data means the dialog returned no result; it is only logged and nothing is
        // registered.
        if (data == null) {
            L.d("data is null");
        } else {
            switch (requestCode) {
                case 101:
                    //register api
                    registEmail(data.getStringExtra("email"));
                    break;
            }
        }
    }

    /**
     * Holds one row's views and sets up the release click once per holder; the address to release
     * is read from the tag at click time.
     */
    private class Holder extends RecyclerView.ViewHolder {
        public TextView emailView;
        public ImageButton releaseView;

        public Holder(View itemView) {
            super(itemView);

            emailView = V.find(itemView, R.id.email);
            releaseView = V.find(itemView, R.id.release);
            releaseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was set by the latest onBindViewHolder, so the click releases the
                    // address the row shows now.
                    String email = (String) v.getTag();
                    //apiで破棄
                    releaseEmail(email);

                }
            });
        }
    }

}
