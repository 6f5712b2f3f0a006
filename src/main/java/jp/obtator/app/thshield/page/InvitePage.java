/*
 * Shows the user's invite code and reward conditions fetched through the Invite API. It lets the
 * user share the code to social apps, mail or the clipboard and register a friend's code. The code
 * is fetched again when the activity is created and after each successful registration, which
 * rebuilds the condition list and locks the input once an invitation is recorded.
 */
package jp.obtator.app.thshield.page;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.plus.PlusShare;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.obtator.app.thshield.MyApplication;
import jp.obtator.app.thshield.R;
import jp.obtator.app.thshield.view.InviteRewardConditionView;
import jp.obtator.lib.sys.api.Invite;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;

public class InvitePage extends Fragment implements View.OnClickListener {

	private MyApplication app;
	private EditText friendCodeView;
	private ImageButton postButton;
	private LinearLayout conditionListView;
	/**
	 * Null until a fetch succeeds; onClick ignores share and copy taps until then.
	 */
	private String inviteCode;
	private LinearLayout presentLayout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = S.cast(getActivity().getApplication());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.page_invite, container, false);

		friendCodeView = V.find(root, R.id.friend_code);
		postButton = V.find(root, R.id.post);
		presentLayout = V.find(root, R.id.present_layout);
		conditionListView = V.find(root, R.id.condition_list);

		root.findViewById(R.id.google_plus).setOnClickListener(this);
		root.findViewById(R.id.twitter).setOnClickListener(this);
		root.findViewById(R.id.facebook).setOnClickListener(this);
		root.findViewById(R.id.mail).setOnClickListener(this);
		root.findViewById(R.id.copy).setOnClickListener(this);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set here instead of onCreateView, next to the first initCode call.
		postButton.setOnClickListener(this);

		initCode();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Sharing and copying wait for the invite code.
		if (inviteCode == null && v.getId() != R.id.post) return;
		switch (v.getId()) {
			// Google+ で共有
			case R.id.google_plus:
				sendGooglePlus();

				break;

			// Twitter で共有
			case R.id.twitter:
				sendTwitter();

				break;

			// Facebook で共有
			case R.id.facebook:
				sendFacebook();

				break;

			// メールで共有
			case R.id.mail:
				sendMail();

				break;

			// クリップボードにコピー
			case R.id.copy:
				S.copyToClipboard(getActivity(), makeShareText());
				V.msg(getActivity().getApplicationContext(), R.string.page_invite_toast_copied);
				break;

			// 友人コード登録
			case R.id.post:
				// An empty field sends nothing and shows no message.
				if (friendCodeView.getText().length() > 0) {
					Invite apiInvite = new Invite(app);
					apiInvite.addFriendCode(friendCodeView.getText().toString(), new Invite.OnAddFinishListener() {
						@Override
						public void onFinish(boolean status, int error) {
							if (status) {
								// Fetching again after success brings back the invited flag, so
								// the input and post button are disabled.
								initCode();
							} else {
								V.msg(app, R.string.page_invite_toast_invite_error_post);
							}
						}
					});
				}

				break;

		}
	}


	private void initCode() {
		Invite apiInvite = new Invite(app);
		apiInvite.fetchCode(new Invite.OnFetchFinishListener() {
			@Override
			public void onFinish(boolean status, Invite.ResultData data) {
				if (status) {
					// On a failed fetch nothing changes and any earlier code stays.
					inviteCode = data.code;

					// 招待記録があれば書き込み不可にする
					if (data.invited) {
						postButton.setEnabled(false);
						friendCodeView.setText("");
						friendCodeView.setHint(R.string.posted);
						friendCodeView.setEnabled(false);
					}

					// 報酬条件リストを作成
					conditionListView.removeAllViews();
					if (data.rewardCondition.size() == 0) {
						presentLayout.setVisibility(View.GONE);
					} else {
						presentLayout.setVisibility(View.VISIBLE);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT
						);

						// One params object for every row, with an 8 dp top margin converted to
						// pixels for this screen's density.
						params.setMargins(0, V.dp2px(app, 8), 0, 0);

						for (int i = 0; i < data.rewardCondition.size(); i++) {
							Invite.ResultDataCondition c = data.rewardCondition.get(i);

							InviteRewardConditionView condView = new InviteRewardConditionView(app);
							// The type description is wrapped in big and bold tags before it is
							// passed to the view.
							condView.setTypeName("<big><b>" + c.typeDescription + "</b></big>");
							condView.setDescription(c.subject);
							condView.enableIcon(true);
							// Conditions whose type is in rewardAchieve get a yellow icon and the
							// rest light grey.
							if (data.rewardAchieve.contains(c.type)) {
								condView.setIconColor(V.color(app, R.color.yellow));
							} else {
								condView.setIconColor(V.color(app, R.color.lightgrey));
							}

							conditionListView.addView(condView, params);
						}

					}
				}
			}
		});

	}


	private String makeShareText() {
		// Gives a newline, the invite-code label, ":", the code, a newline, the app name in
		// brackets, a newline and the store page URL for this package.
		return "\n" + V.string(getActivity(), R.string.page_invite_label_invite_code) + ":" + inviteCode + "\n[" + V.string(getActivity(), R.string.app_name) + "]\nhttps://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName();
	}

	private void sendFacebook() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, makeShareText());
		// Limits the send to that one package; if it isn't installed, startActivity throws
		// ActivityNotFoundException, which is caught below.
		intent.setPackage("com.facebook.katana");

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void sendTwitter() {
		try {
			// The text is URL-encoded as UTF-8 so its newlines and ":" fit into the query of the
			// custom-scheme URI.
			String url = "twitter://post?message=" + URLEncoder.encode(makeShareText(), "UTF-8");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void sendGooglePlus() {
		try {
			Intent shareIntent = new PlusShare.Builder(getActivity().getApplication())
					.setType("text/plain")
					.setText(makeShareText())
					.getIntent();
			startActivity(shareIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void sendMail() {
		try {
			Intent intent = new Intent()
					.setAction(Intent.ACTION_SENDTO)
					.setData(Uri.parse("mailto:"))
					.putExtra(Intent.EXTRA_SUBJECT, "")
					.putExtra(Intent.EXTRA_TEXT, makeShareText());

			startActivity(Intent.createChooser(intent, V.string(getActivity(), R.string.select_mail_app)));
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
