/*
 * Lists every launcher activity on the device with its icon, label and package, each row with a
 * switch marking its package as excluded. On every resume a background task reads the package
 * manager while the callback reloads the excluded packages from the database and swaps both into
 * the adapter. Toggling a switch updates the in-memory list, inserts or deletes matching database
 * rows, and passes code 103 to the application's observers.
 */
package jp.obtator.app.thshield.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.obtator.app.thshield.MyApplication;
import jp.obtator.app.thshield.R;
import jp.obtator.app.thshield.db.ExcludeApps;
import jp.obtator.app.thshield.db.ExcludeAppsDao;
import jp.obtator.lib.util.Background;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;
import jp.obtator.lib.view.DividerItemDecoration;

public class ExcludePage extends Fragment {
	private MyApplication app;
	/**
	 * Replaced only in the task callback, followed at once by notifyDataSetChanged, so adapter
	 * positions always index this list.
	 */
	private List<AppData> appDataList = new ArrayList<>();
	private ProgressBar progressBar;
	private AppsListAdapter listAdapter;
	private RecyclerView listAppsView;
	/**
	 * Package names of excluded apps, read by onBindViewHolder to set each switch and changed by
	 * the switch listener.
	 */
	private List<String> excludeList = new ArrayList<String>();
	private ExcludeAppsDao excludeAppsDao;


	//----------------------------------------------------------
	// ライフサイクル
	//----------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = S.cast(getActivity().getApplication());
		excludeAppsDao = app.getDaoSession().getExcludeAppsDao();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.page_exclude, container, false);

		listAppsView = V.find(root, R.id.list_apps);
		progressBar = V.find(root, R.id.progress);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		hideProgressBar();

		listAppsView.setLayoutManager(new LinearLayoutManager(getActivity()));
		listAppsView.addItemDecoration(new DividerItemDecoration(getActivity()));

		listAdapter = new AppsListAdapter(getActivity());
		listAppsView.setAdapter(listAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading on each resume picks up apps installed or removed, and exclusion changes made
		// elsewhere, while the page was hidden.
		getPackageList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	//----------------------------------------------------------
	// 内部メソッド
	//----------------------------------------------------------
	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * アプリケーション情報をリストに取り込みソート
	 */
	private void getPackageList() {
		showProgressBar();
		// The background task fills its own list of apps; callback reads the database and puts
		// both lists in on the UI thread, where the adapter and the switches use them, and only
		// then tells the adapter.
		Background.execute(new Background.Task() {
			// Written only on the background thread; the callback reads it only after execute has
			// finished.
			private List<AppData> apps = new ArrayList<>();

			@Override
			public void execute() {
				PackageManager pm = app.getPackageManager();

				// インテントからLauncherの取得
				Intent main = new Intent(Intent.ACTION_MAIN, null);
				main.addCategory(Intent.CATEGORY_LAUNCHER);

				// Launcherの一覧を取得
				List<ResolveInfo> infos = pm.queryIntentActivities(main, 0);

				Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));

				for (ResolveInfo info : infos) {
					AppData ad = new AppData();
					// Each launcher activity makes its own entry, so a package with several
					// launcher activities appears several times.
					ad.pkgName = info.activityInfo.packageName;
					ad.appName = info.loadLabel(pm).toString();
					ad.icon = info.loadIcon(pm);

					apps.add(ad);
				}

				// This sort sets the final order; String.compareTo compares character codes and is
				// case-sensitive, so "Zoo" sorts before "apple".
				Collections.sort(apps,new Comparator<AppData>() {
					@Override
					public int compare(AppData o1, AppData o2) {
						return o1.appName.compareTo(o2.appName);
					}
				});
			}

			@Override
			public void callback() {
				// データベースから情報を取り出す
				excludeList.clear();

				// Queries the database on the calling thread before the list is refreshed, so the
				// switches bind against current rows.
				List<ExcludeApps> list = excludeAppsDao.loadAll();
				for (ExcludeApps ea : list) {
					excludeList.add(ea.getPkg());
				}

				appDataList.clear();
				appDataList.addAll(apps);
				listAdapter.notifyDataSetChanged();
				hideProgressBar();
			}
		});
	}

	private class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.Holder> {
		private LayoutInflater inflater;

		public class Holder extends RecyclerView.ViewHolder {
			public View rootView;
			public ImageView iconView;
			public TextView pkgNameView;
			public TextView appNameView;
			public Switch switchView;

			public Holder(View v) {
				super(v);

				rootView = v;
				iconView = V.find(rootView, R.id.icon);
				pkgNameView = V.find(rootView, R.id.pkg_name);
				appNameView = V.find(rootView, R.id.app_name);
				switchView = V.find(rootView, R.id.exclude);

				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping anywhere on the row toggles the switch, which fires the same
						// listener as tapping the switch itself.
						switchView.setChecked(!switchView.isChecked());

					}
				});
			}
		}

		public AppsListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.recycler_view_exclude_apps, parent, false);
			return new Holder(view);
		}

		@Override
		public void onBindViewHolder(Holder holder, int position) {
			AppData data = appDataList.get(position);

			holder.iconView.setImageDrawable(data.icon);
			holder.appNameView.setText(data.appName);
			holder.pkgNameView.setText(data.pkgName);

			// The listener is removed before setChecked, so rebinding a recycled row does not
			// write to the database for a different app.
			holder.switchView.setOnCheckedChangeListener(null);
			holder.switchView.setChecked((excludeList.indexOf(data.pkgName) > -1));
			// The listener reads this position back to find the row's app in appDataList.
			holder.switchView.setTag(position);
			holder.switchView.setOnCheckedChangeListener(switchChangedListener);
		}

		@Override
		public int getItemCount() {
			return appDataList.size();
		}
	}

	private CompoundButton.OnCheckedChangeListener switchChangedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
			// Depends on appDataList still matching the positions that were bound.
			int pos = (int) btn.getTag();
			AppData data = appDataList.get(pos);
			if (isChecked) {
				excludeList.add(data.pkgName);

				// データベースに追加
				long count = excludeAppsDao.queryBuilder()
						.where(ExcludeAppsDao.Properties.Pkg.eq(data.pkgName))
						.count();
				if (count == 0L) {
					excludeAppsDao.insertInTx(new ExcludeApps(
									null,
									data.pkgName
							)
					);
				}

			} else {
				excludeList.remove(data.pkgName);

				// データベースから削除
				List<ExcludeApps> list = excludeAppsDao.queryBuilder()
						.where(ExcludeAppsDao.Properties.Pkg.eq(data.pkgName))
						.build()
						.list();
				excludeAppsDao.deleteInTx(list);

			}

			// Sent after both inserts and deletes, once the database has changed.
			app.notifyObservers(103);
		}
	};

	/**
	 * One row of the list, built from one launcher activity.
	 */
	private class AppData {
		public String pkgName;
		public String appName;
		public Drawable icon;
	}
}
