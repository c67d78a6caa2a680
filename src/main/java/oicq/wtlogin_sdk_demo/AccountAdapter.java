/*
 * Feeds the saved accounts from AccountStore into a list with one text row each. A click calls
 * back into Login, first to fill the field and then to close the list.
 */
package oicq.wtlogin_sdk_demo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.android.snscore.account.AccountStore;

/**
 * The saved accounts in the account drop-down; picking one fills it in and closes the list.
 */
final class AccountAdapter extends BaseAdapter
{
	final Login owner;

	AccountAdapter(Login owner)
	{
		this.owner = owner;
	}

	@Override
	public final int getCount()
	{
		// Reads AccountStore anew on every call, so the rows follow whatever the store holds at
		// that moment.
		return AccountStore.getAccounts().length;
	}

	@Override
	public final Object getItem(int position)
	{
		return AccountStore.getAccounts()[position];
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		final String account = (String) getItem(position);
		// Reuses a recycled row only if it is a TextView; otherwise it makes a new one with Login
		// as its context.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(this.owner);
		row.setText(account);
		row.setTextSize(16F);
		row.setPadding(16, 16, 16, 16);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.fillAccount(account);
				owner.hideAccountList();
			}
		});
		return row;
	}
}
