/*
 * Deletes one favourite when its row's delete button is clicked: the button's tag gives the row
 * index, and the record leaves both the adapter's list and FavoriteDatabase.
 */
package com.torberix.lbook;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
		final FavListAdapter mfavadapter;

		DeleteClickListener(FavListAdapter adapter) {
			mfavadapter = adapter;
		}

		@Override
		public void onClick(View v) {
			// The tag must hold a decimal row index; any other text makes parseInt throw.
			int mPosition = Integer.parseInt(v.getTag().toString());
			FavoriteRecord rs = (FavoriteRecord)mfavadapter.items.remove(mPosition);
			if (rs != null) {
				FavoriteDatabase db = new FavoriteDatabase(
						mfavadapter.getContext());
				db.removeById(rs.id);
				db.close();
			}
			mfavadapter.notifyDataSetChanged();
		}
	}
