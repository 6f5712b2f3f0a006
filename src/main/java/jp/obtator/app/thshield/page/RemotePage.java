/*
 * Shows a list of linked remote clients and lets the user send them commands, link new ones or
 * leave the page. The list comes from PushApi.getRemoteClient into clientList, and the
 * RecyclerView adapter reads clientList on every bind. Each row action and the link flow open a
 * dialog or activity with a request code, and onActivityResult routes the answer back by that code
 * to a PushApi call. Calls that change the set of clients end by calling getClientList again. An
 * app-level Observer also feeds in codes 202 and 301 while the fragment is attached.
 */
package jp.obtator.app.thshield.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.obtator.app.thshield.MainActivity;
import jp.obtator.app.thshield.MyApplication;
import jp.obtator.app.thshield.QrActivity;
import jp.obtator.app.thshield.R;
import jp.obtator.app.thshield.dialog.PurchaseRemoteDialog;
import jp.obtator.app.thshield.dialog.RemoteAuthDialog;
import jp.obtator.app.thshield.dialog.RemoteAuthQrCodeDialog;
import jp.obtator.app.thshield.util.PushApi;
import jp.obtator.lib.anim.AnimationSimple;
import jp.obtator.lib.util.L;
import jp.obtator.lib.util.Observer;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;
import jp.obtator.lib.view.ConfirmDialog;
import jp.obtator.lib.view.fab.FloatingActionButton;
import jp.obtator.lib.view.fab.ScrollDirectionListener;

import org.json.JSONObject;

/**
 * Fragment whose views are wired in onActivityCreated, so the views found in onCreateView must
 * exist before that step runs.
 */
public class RemotePage extends Fragment {
    // UI
    private RecyclerView listView;
    private TextView emptyView;

    private FloatingActionButton fabMenu, fabSync, fabLink, fabQrCode, fabWeb;
    /**
     * Tracks whether the four secondary buttons are fanned out; every action listener and an
     * upward scroll read it to decide whether to close the menu first.
     */
    private boolean openedMenu = false;

    /**
     * Each animation runs forward to open the menu and in reverse to close it; they are built once
     * per view creation in setMenuAnimation.
     */
    private AnimationSimple animationMenuLink, animationMenuQrCode, animationMenuWeb, animationMenuSync;

    // Data
    private MyApplication app;
    private PushApi api;

    /**
     * Maps client id to display name and is replaced wholesale by each fetch, so the adapter must
     * be notified after every assignment.
     */
    private SparseArray<String> clientList = new SparseArray<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = S.cast(getActivity().getApplication());
        this.api = new PushApi(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstaneState) {
        View root = inflater.inflate(R.layout.page_remote, container, false);

        this.listView = V.find(root, R.id.list);
        this.emptyView = V.find(root, R.id.empty_view);

        this.fabMenu = V.find(root, R.id.fab_menu);
        this.fabSync = V.find(root, R.id.fab_sync);
        this.fabLink = V.find(root, R.id.fab_link);
        this.fabQrCode = V.find(root, R.id.fab_qr);
        this.fabWeb = V.find(root, R.id.fab_web);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Row changes never resize the list, so the RecyclerView can skip re-measuring itself when
        // the data changes.
        listView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // With a reversed layout, position 0 is drawn at the bottom; since SparseArray keeps keys
        // ascending, the smallest client id sits lowest.
        layoutManager.setReverseLayout(true);
        listView.setLayoutManager(layoutManager);

        listView.setAdapter(adapter);

        // Scrolling up while the menu is open closes it so the fanned-out buttons do not sit over
        // list content; scrolling down leaves the menu as it is.
        fabMenu.attachToRecyclerView(listView, new ScrollDirectionListener() {
            @Override
            public void onScrollUp() {
                if (openedMenu) {
                    showMenu(false);
                }
            }

            @Override
            public void onScrollDown() {
                return;
            }
        });

        fabMenu.setOnClickListener(onMenuClickListener);
        fabSync.setOnClickListener(onSyncClickListener);
        fabLink.setOnClickListener(onLinkClickListener);
        fabQrCode.setOnClickListener(onQrCodeClickListener);
        fabWeb.setOnClickListener(onWebClickListener);

        // Must run after the buttons are found and before the menu can be opened, since showMenu
        // calls the animations without a null check.
        this.setMenuAnimation();

        // First fetch of the client list; the list stays empty and the list view keeps its layout
        // visibility until the callback arrives.
        this.getClientList();

        // Registration here is paired with removal in onDetach, so observer codes reach this page
        // only while it is attached.
        app.addObserver(observer);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume: if neither the purchase check nor the reward check passes, the
        // purchase dialog opens again, and its answer comes back under request code 121.
        if (app.billing.isPurchasedByKey(1) == false && app.license.isRewardAchievement("thshield-remote") == false) {
            // 未リワード取得かつ未課金
            PurchaseRemoteDialog dialog = PurchaseRemoteDialog.newInstance();
            dialog.setTargetFragment(this, 121);
            dialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Unregisters before the base detach so a later notification cannot reach this fragment
        // after it loses its activity.
        app.removeObserver(observer);

        super.onDetach();
    }

    /**
     * The three horizontal buttons slide left in steps of 54 dp (-54, -108, -162) so they line up
     * beside the menu button; sync rises 54 dp instead. All four spin a full turn and fade in over
     * 300 ms.
     */
    private void setMenuAnimation() {
        animationMenuLink = new AnimationSimple(fabLink)
                .setDuration(300)
                .setRotation(0, 360)
                .setAlpha(0, 1)
                .setTranslationX(0, V.dp2px(getActivity(), -54));

        animationMenuQrCode = new AnimationSimple(fabQrCode)
                .setDuration(300)
                .setRotation(0, 360)
                .setAlpha(0, 1)
                .setTranslationX(0, V.dp2px(getActivity(), -108));

        animationMenuWeb = new AnimationSimple(fabWeb)
                .setDuration(300)
                .setRotation(0, 360)
                .setAlpha(0, 1)
                .setTranslationX(0, V.dp2px(getActivity(), -162));

        animationMenuSync = new AnimationSimple(fabSync)
                .setDuration(300)
                .setRotation(0, 360)
                .setAlpha(0, 1)
                .setTranslationY(0, V.dp2px(getActivity(), -54));
    }

    /**
     * Fetches the clients asynchronously; on completion it swaps in the new map, refreshes the
     * adapter and shows either the list or the empty view.
     */
    private void getClientList() {
        api.getRemoteClient(new PushApi.OnApiResultListener() {
            @Override
            public void onComplete(SparseArray<String> list) {
                clientList = list;

                adapter.notifyDataSetChanged();

                // An empty result (size 0) hides the list and shows the empty view; any entry
                // reverses that.
                if (list.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opening plays each animation forward and closing plays it in reverse, so calling it twice
     * with the same value replays the same direction.
     */
    private void showMenu(boolean open) {
        if (open) {
            animationMenuLink.animate();
            animationMenuQrCode.animate();
            animationMenuWeb.animate();
            animationMenuSync.animate();
        }
        else {
            animationMenuLink.reverse();
            animationMenuQrCode.reverse();
            animationMenuWeb.reverse();
            animationMenuSync.reverse();

        }

        // Updated after the animations start, so the flag reflects the state the buttons are
        // moving toward.
        openedMenu = open;
    }

    /**
     * Asks for confirmation before a status check; the id and name ride in the dialog bundle and
     * return in the result Intent, and request code 111 selects the branch in onActivityResult.
     * The start, stop and release methods below follow the same pattern with 112, 113 and 114.
     */
    private void apiCheckStatus(int id, String name) {
        String title = V.string(getActivity(), R.string.client_control_mode_status);
        String message = V.string(getActivity(), R.string.client_control_mode_status_message, name);

        Bundle data = new Bundle();
        data.putInt("id", id);
        data.putString("name", name);

        ConfirmDialog dialog = ConfirmDialog.newInstance(title, message, data);
        dialog.setTargetFragment(this, 111);
        dialog.show(getFragmentManager(), "");
    }

    private void apiStartShield(int id, String name) {
        String title = V.string(getActivity(), R.string.client_control_mode_start);
        String message = V.string(getActivity(), R.string.client_control_mode_start_message, name);

        Bundle data = new Bundle();
        data.putInt("id", id);
        data.putString("name", name);

        ConfirmDialog dialog = ConfirmDialog.newInstance(title, message, data);
        dialog.setTargetFragment(this, 112);
        dialog.show(getFragmentManager(), "");
    }

    private void apiStopShield(int id, String name) {
        String title = V.string(getActivity(), R.string.client_control_mode_stop);
        String message = V.string(getActivity(), R.string.client_control_mode_stop_message, name);

        Bundle data = new Bundle();
        data.putInt("id", id);
        data.putString("name", name);

        ConfirmDialog dialog = ConfirmDialog.newInstance(title, message, data);
        dialog.setTargetFragment(this, 113);
        dialog.show(getFragmentManager(), "");
    }

    private void apiReleaseClient(int id, String name) {
        String title = V.string(getActivity(), R.string.client_control_mode_delete);
        String message = V.string(getActivity(), R.string.client_control_mode_delete_message, name);

        Bundle data = new Bundle();
        data.putInt("id", id);
        data.putString("name", name);

        ConfirmDialog dialog = ConfirmDialog.newInstance(title, message, data);
        dialog.setTargetFragment(this, 114);
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with no Intent are dropped before the request code is read, so every branch
        // below, including 121, runs only when the caller returned data.
        if (data == null) {
            L.d("data is null");
            return;
        }

        // A missing id falls back to 0; it is read for every request code even though only 111 to
        // 114 use it.
        final int id = data.getIntExtra("id", 0);
        final String name = data.getStringExtra("name");

        L.d("code: %s", requestCode);

        switch (requestCode) {
            // After the link dialog is accepted, the scanner activity is started under code 102,
            // chaining the two steps.
            case 101:
                if (resultCode != Activity.RESULT_CANCELED) {
                    Intent intent = new Intent(getActivity(), QrActivity.class);
                    startActivityForResult(intent, 102);
                }
                break;
            case 102:
                if (resultCode != Activity.RESULT_CANCELED) {
                    // The scanned text arrives as the "data" extra and is sent as the client id to
                    // register; the list is fetched again after the call finishes, whether or not
                    // it succeeded.
                    String clientId = data.getStringExtra("data");

                    api.registRemoteClient(clientId, new PushApi.OnApiListener() {
                        @Override
                        public void onComplete(boolean success) {
                            if (app.isDebug()) {
                                L.d("complete: %s", success);
                            }

                            getClientList();
                        }
                    });
                }
                break;
            // Codes 111 to 113 each send one command word with a JSON body holding only the name,
            // for example {"name":"Office"}; no result listener is passed, so the list is not
            // refreshed.
            case 111:
                if (resultCode != Activity.RESULT_CANCELED) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("name", name);

                        api.sendRemoteClient(id, "check", json.toString(), null);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 112:
                if (resultCode != Activity.RESULT_CANCELED) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("name", name);

                        api.sendRemoteClient(id, "start", json.toString(), null);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 113:
                if (resultCode != Activity.RESULT_CANCELED) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("name", name);

                        api.sendRemoteClient(id, "stop", json.toString(), null);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 114:
                if (resultCode != Activity.RESULT_CANCELED) {
                    // Release is the only row action that refreshes the list afterwards, so the
                    // removed row disappears once the server call returns.
                    api.releaseRemoteClient(id, new PushApi.OnApiListener() {
                        @Override
                        public void onComplete(boolean success) {
                            getClientList();
                        }
                    });
                }
                break;
            case 121:
                // Only RESULT_OK starts the subscription purchase; any other result with data
                // sends the user back to the home page.
                if (resultCode == Activity.RESULT_OK) {
                    // 購入ダイアログを開く
                    app.billing.purchaseForSubscription(getActivity(), 1, 1011);
                }
                else {
                    ((MainActivity) getActivity()).moveHome();
                }

                break;
        }
    }

    // Listener
    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMenu(!openedMenu);
        }
    };

    /**
     * Closes the menu, then opens the auth dialog whose answer arrives as code 101 and leads to
     * the QR scan.
     */
    private View.OnClickListener onLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (openedMenu) {
                showMenu(false);
            }

            RemoteAuthDialog dialog = RemoteAuthDialog.newInstance();
            dialog.setTargetFragment(RemotePage.this, 101);

            dialog.show(getFragmentManager(), "");
        }
    };

    private View.OnClickListener onQrCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (openedMenu) {
                showMenu(false);
            }

            // The QR payload joins the device model, the build id in parentheses, a pipe and the
            // license serial key; for model M and build id B it reads "M(B)|" followed by the key.
            RemoteAuthQrCodeDialog.newInstance(Build.MODEL + "(" + Build.ID + ")|" + app.license.getSerialKey()).show(getFragmentManager(), "qrcode");
        }
    };

    /**
     * Closes the menu and hands navigation to the host activity, which must be a MainActivity.
     */
    private View.OnClickListener onWebClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (openedMenu) {
                showMenu(false);
            }

            MainActivity mainActivity = S.cast(getActivity());
            mainActivity.move(RemoteEmailPage.class);
        }
    };

    /**
     * Manual refresh: closes the menu and fetches the client list again.
     */
    private View.OnClickListener onSyncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (openedMenu) {
                showMenu(false);
            }

            getClientList();
        }
    };

    /**
     * Reads clientList directly, so item count and contents always match the map most recently
     * assigned by getClientList.
     */
    private RecyclerView.Adapter<Holder> adapter = new RecyclerView.Adapter<Holder>() {
        @Override
        public RemotePage.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_remote_client, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Position maps to SparseArray index order, which is ascending by client id, not
            // insertion order.
            holder.id = clientList.keyAt(position);
            holder.name = clientList.valueAt(position);

            holder.nameView.setText(holder.name);

            // The listeners take the Holder from the button tag rather than the captured variable,
            // so after a view is rebound they still act on the row's current id and name.
            holder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = S.cast(v.getTag());

                    apiCheckStatus(holder.id, holder.name);
                }
            });

            holder.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = S.cast(v.getTag());

                    apiStartShield(holder.id, holder.name);
                }
            });

            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = S.cast(v.getTag());

                    apiStopShield(holder.id, holder.name);
                }
            });

            holder.releaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = S.cast(v.getTag());

                    apiReleaseClient(holder.id, holder.name);
                }
            });
        }

        @Override
        public int getItemCount() {
            return clientList.size();
        }
    };

    // Observer
    private Observer observer = new Observer(202, 301) {
        @Override
        public void notify(int code, Bundle data) {
            switch (code) {
                case 202:
                    ((MainActivity) getActivity()).moveHome();
                    break;
                case 301:
                    // Same registration flow as request code 102, but the id comes from the Bundle
                    // key "data"; the list is refetched when the call completes.
                    String clientId = data.getString("data");

                    api.registRemoteClient(clientId, new PushApi.OnApiListener() {
                        @Override
                        public void onComplete(boolean success) {
                            if (app.isDebug()) {
                                L.d("complete: %s", success);
                            }

                            getClientList();
                        }
                    });
                    break;
            }
        }
    };

    // UI
    private class Holder extends RecyclerView.ViewHolder {
        public int id;
        public String name;

        public TextView nameView;
        public ImageButton statusButton, startButton, stopButton, releaseButton;

        public Holder(View itemView) {
            super(itemView);

            this.nameView = V.find(itemView, R.id.name);
            this.statusButton = V.find(itemView, R.id.status);
            this.startButton = V.find(itemView, R.id.start);
            this.stopButton = V.find(itemView, R.id.stop);
            this.releaseButton = V.find(itemView, R.id.release);

            // Each view's tag points back to its holder; this is what the adapter's click
            // listeners read to find the row's current id and name.
            this.nameView.setTag(this);
            this.statusButton.setTag(this);
            this.startButton.setTag(this);
            this.stopButton.setTag(this);
            this.releaseButton.setTag(this);
        }
    }
}
