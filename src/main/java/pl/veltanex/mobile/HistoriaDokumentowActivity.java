/*
 * Shows document lists in tabs chosen by the user's role, read from the database through a
 * DokDatabaseHelper. onCreate reads the role and the optional client id, then picks one of three
 * FragmentStateAdapter inner classes. Each adapter's CONTENT array supplies both the tab titles
 * and the page count. Every page is a new list fragment that gets an id_kli argument only when a
 * client id above 0 was passed. The helper is stored in a static field and released in onDestroy.
 */
package pl.veltanex.mobile;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.Params;

/**
 * Aktywnosc pokazujaca w zakladkach listy dokumentow zalezne od roli uzytkownika
 *
 */

public class HistoriaDokumentowActivity extends AppCompatActivity {

	/**
	 * Being static, this holds whichever helper was created last; onDestroy releases and clears
	 * whatever it holds at that moment.
	 */
	protected static DokDatabaseHelper dbh;
	FragmentStateAdapter mAdapter;
	ViewPager2 mPager;

	private long idKli;

	private TabLayout tabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbh = new DokDatabaseHelper(this, false, false);

		boolean isVan = false;
		boolean isKier = false;
		// Role 1 selects the van tabs (4 pages), role 2 the kier tab (1 page), and any other value
		// the rep tabs (3 pages).
		long rola = Params.getRola(dbh.getDB());
		if(rola==1) {
				isVan = true;
		} else if(rola==2) {
				isKier = true;
		}

		// -1 means no client; the adapters pass the id on only when it is above 0, so the lists
		// are not filtered.
		idKli = getIntent().getLongExtra("id_kli", -1);

		setContentView(R.layout.historia_dokumentow);

		String[] titles = null;
		if(isKier) {
			mAdapter = new HistoriaKierFragmentAdapter(this);
			HistoriaKierFragmentAdapter mKierAdapter = (HistoriaKierFragmentAdapter)mAdapter;
			titles = mKierAdapter.getTitles();
		} else if(isVan) {
			mAdapter = new HistoriaVanFragmentAdapter(this);
			HistoriaVanFragmentAdapter mVanAdapter = (HistoriaVanFragmentAdapter)mAdapter;
			titles = mVanAdapter.getTitles();
		} else {
			mAdapter = new HistoriaFragmentAdapter(this);
			HistoriaFragmentAdapter mRepAdapter = (HistoriaFragmentAdapter)mAdapter;
			titles = mRepAdapter.getTitles();
		}

		mPager = findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		tabLayout = findViewById(R.id.tab_layout);
		// The lambda needs an effectively final copy; positions index it safely because titles and
		// getItemCount both come from the same CONTENT array.
		String[] finalTitles = titles;
		new TabLayoutMediator(tabLayout, mPager, (tab, position) -> tab.setText(finalTitles[position])).attach();
	}

	@Override
	protected void onDestroy() {
		if(dbh!=null) dbh.release();
		dbh = null;
		super.onDestroy();
	}

	/**
	 * Rep tabs: position 0 orders, 1 other orders, 2 KP, in the same order as CONTENT.
	 */
	class HistoriaFragmentAdapter extends FragmentStateAdapter {
		protected final String[] CONTENT = new String[]{ "Zam\u00f3wienia", "Zam\u00f3wienia inne", "KP"};
		private int mCount = CONTENT.length;

		public HistoriaFragmentAdapter(FragmentActivity fm) {
			super(fm);
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			return getItem(position);
		}

		/**
		 * Builds a fresh fragment on every call; without a client id above 0 it sets no arguments
		 * at all, so the list fragments must cope with null arguments.
		 */
		public Fragment getItem(int position) {
			switch(position) {
			case 0:
			{
				Fragment frag = new ListaZamowienFragment();
				if(idKli>0) {
					Bundle b = new Bundle();
					b.putLong("id_kli", idKli);
					frag.setArguments(b);
				}
				return frag;
			}
			case 1: {
				Fragment frag = new ListaExtOrderFragment();
				if(idKli>0) {
					Bundle b = new Bundle();
					b.putLong("id_kli", idKli);
					frag.setArguments(b);
				}
				return frag;
			}
			case 2:
			{
				Fragment frag = new ListaKpFragment();
				if(idKli>0) {
					Bundle b = new Bundle();
					b.putLong("id_kli", idKli);
					frag.setArguments(b);
				}
				return frag;
			}

			// ViewPager2 asks only for positions below getItemCount, which is CONTENT.length, so
			// this null is not reached through createFragment.
			default:
				return null;
			}
		}

		@Override
		public int getItemCount() {
			return getCount();
		}

		/**
		 * mCount is fixed when the adapter is constructed, from CONTENT.length.
		 */
		public int getCount() {
			return mCount;
		}

		public String[] getTitles() {
			return CONTENT;
		}
	}

	//Van
	class HistoriaVanFragmentAdapter extends FragmentStateAdapter {
		/**
		 * Van tabs: sales, orders, other orders and cash, matching cases 0 to 3 of getItem.
		 */
		protected final String[] CONTENT = new String[]{ "Sprzeda\u017c", "Zam\u00f3wienia", "Zam\u00f3wienia inne", "Kasa"};
		private int mCount = CONTENT.length;

		public HistoriaVanFragmentAdapter(FragmentActivity fm) {
			super(fm);
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			return getItem(position);
		}

		public Fragment getItem(int position) {
			switch(position) {
				case 0:
				{
					Fragment frag = new ListaDokumentowFragment();
					if(idKli>0) {
						Bundle b = new Bundle();
						b.putLong("id_kli", idKli);
						frag.setArguments(b);
					}
					return frag;
				}
				case 1: {
					Fragment frag = new ListaZamowienFragment();
					if(idKli>0) {
						Bundle b = new Bundle();
						b.putLong("id_kli", idKli);
						frag.setArguments(b);
					}
					return frag;
				}
				case 2: {
					Fragment frag = new ListaExtOrderFragment();
					if(idKli>0) {
						Bundle b = new Bundle();
						b.putLong("id_kli", idKli);
						frag.setArguments(b);
					}
					return frag;
				}
				case 3:
				{
					Fragment frag = new ListaKpFragment();
					if(idKli>0) {
						Bundle b = new Bundle();
						b.putLong("id_kli", idKli);
						frag.setArguments(b);
					}
					return frag;
				}

				default:
					return null;
			}
		}

		@Override
		public int getItemCount() {
			return getCount();
		}

		public int getCount() {
			return mCount;
		}

		public String[] getTitles() {
			return CONTENT;
		}
	}

	//Kier
	class HistoriaKierFragmentAdapter extends FragmentStateAdapter {
		/**
		 * Kier tab: a single cash page, case 0, showing the KP list.
		 */
		protected final String[] CONTENT = new String[] { "Kasa" };
		private int mCount = CONTENT.length;

		public HistoriaKierFragmentAdapter(FragmentActivity fm) {
			super(fm);
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			return getItem(position);
		}

		public Fragment getItem(int position) {
			switch(position) {
				case 0: {
					Fragment frag = new ListaKpFragment();
					if(idKli>0) {
						Bundle b = new Bundle();
						b.putLong("id_kli", idKli);
						frag.setArguments(b);
					}
					return frag;
				}
				default:
					return null;
			}
		}

		@Override
		public int getItemCount() {
			return getCount();
		}

		public int getCount() {
			return mCount;
		}

		public String[] getTitles() {
			return CONTENT;
		}
	}

}
