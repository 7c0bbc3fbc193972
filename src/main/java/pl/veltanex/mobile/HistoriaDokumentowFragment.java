/*
 * Shows document lists in tabs chosen by the user's role, as a fragment that can be embedded.
 * onCreate opens this instance's DokDatabaseHelper and publishes it in the static dbh.
 * onCreateView then reads the required id_kli argument and the role, and builds a ViewPager2 with
 * one of three adapters whose CONTENT arrays give both titles and page count. onDestroy releases
 * the helper and clears the static field only if it still points to this instance's helper.
 */
package pl.veltanex.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.Params;

/**
 * Fragment pokazujacy w zakladkach listy dokumentow zalezne od roli uzytkownika
 * 
 */

public class HistoriaDokumentowFragment extends Fragment {

	/**
	 * Static; holds the helper of the most recently created instance of this fragment. Each instance
	 * creates its own helper in onCreate and releases it in onDestroy.
	 */
	protected static DokDatabaseHelper dbh;
	/**
	 * The helper this instance owns and releases; onCreateView depends on it, so onCreate must
	 * have run first.
	 */
	private DokDatabaseHelper mDbh;
	FragmentStateAdapter mAdapter;
	ViewPager2 mPager;
	
	private long idKli;
	
	private TabLayout tabLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbh = new DokDatabaseHelper(getActivity(), false, false);
		dbh = mDbh;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent; the fragment framework attaches the returned view
		// to its container.
		View v = inflater.inflate(R.layout.historia_dokumentow, null);
		
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments Bundle; a missing id_kli gives -1, meaning no client filter.
		idKli = getArguments().getLong("id_kli", -1);
		
		String[] titles = null;
		boolean isVan = false;
		long rola = Params.getRola(mDbh.getDB());
		if(rola==1) {
				isVan = true;
		}
		// Role 2 selects the one-tab kier adapter, role 1 the van adapter, and any other value the
		// three-tab rep adapter.
		if(rola==2) {
			// The adapters are built on this fragment, so their pages use its child fragment
			// manager and lifecycle.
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
		mPager = (ViewPager2) v.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		tabLayout = v.findViewById(R.id.tab_layout);
		// The lambda needs an effectively final copy; titles and the page count both come from one
		// CONTENT array, so every position has a title.
		String[] finalTitles = titles;
		new TabLayoutMediator(tabLayout, mPager, (tab, position) -> tab.setText(finalTitles[position])).attach();
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// This releases only this instance's helper; the static field is cleared only when no
		// newer instance has replaced it.
		if(mDbh!=null) mDbh.release();
		if(dbh==mDbh) dbh = null;
		mDbh = null;
		super.onDestroy();
	}

	/**
	 * Rep tabs: orders, other orders and KP at positions 0 to 2.
	 */
	class HistoriaFragmentAdapter extends FragmentStateAdapter {
		protected final String[] CONTENT = new String[]{ "Zam\u00f3wienia", "Zam\u00f3wienia inne", "KP"};
		private int mCount = CONTENT.length;

		public HistoriaFragmentAdapter(FragmentActivity fm) {
			super(fm);
		}

		/**
		 * Either constructor works with ViewPager2; this fragment uses the Fragment one.
		 */
		public HistoriaFragmentAdapter(Fragment f) {
			super(f);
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
				Fragment frag = new ListaZamowienFragment();
				// Without a client id above 0 the page gets no arguments Bundle at all.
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

			// Not reached through ViewPager2, which asks only for positions below getItemCount,
			// that is CONTENT.length.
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

	/**
	 * Van tabs: sales, orders, other orders and cash, matching cases 0 to 3.
	 */
	class HistoriaVanFragmentAdapter extends FragmentStateAdapter {
		protected final String[] CONTENT = new String[]{ "Sprzeda\u017c", "Zam\u00f3wienia", "Zam\u00f3wienia inne", "Kasa"};
		private int mCount = CONTENT.length;

		public HistoriaVanFragmentAdapter(FragmentActivity fm) {
			super(fm);
		}

		public HistoriaVanFragmentAdapter(Fragment f) {
			super(f);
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

	/**
	 * Kier tab: one cash page showing the KP list at position 0.
	 */
	class HistoriaKierFragmentAdapter extends FragmentStateAdapter {
		protected final String[] CONTENT = new String[] { "Kasa" };
		private int mCount = CONTENT.length;

		public HistoriaKierFragmentAdapter(FragmentActivity fm) {
			super(fm);
		}

		public HistoriaKierFragmentAdapter(Fragment f) {
			super(f);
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
