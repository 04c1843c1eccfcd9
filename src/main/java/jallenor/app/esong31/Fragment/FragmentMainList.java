/*
 * Shows the song list held by the MyAppInfo application object in a one-column RecyclerView. It
 * records which rows are checked in a SparseBooleanArray keyed by adapter position, then turns
 * that selection into a list of song indices that it hands to MainActivity for playback. Row taps,
 * the select-all button and the play button all go through this fragment's single onClick. A
 * selection passed in through setSelectedList is merged into the checked set straight away if the
 * view exists, or later in onCreateView if it does not. A banner fetched as JSON is shown as a
 * clickable image, or hidden when no JSON object comes back.
 */
package jallenor.app.esong31.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import jallenor.app.esong31.MainActivity;
import jallenor.app.esong31.Model.AppLink;
import jallenor.app.esong31.Model.SongData;
import jallenor.app.esong31.MyAppInfo;
import jallenor.app.esong31.R;
import jallenor.app.esong31.Util.Log;
import jallenor.app.esong31.View.ViewItem;

public class FragmentMainList extends Fragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    MyRecyclerAdapter adapter;
    /**
     * Holds only checked positions, because unchecking deletes the key rather than storing false.
     * So size() is the number of checked rows, and keyAt walks them in ascending order.
     */
    SparseBooleanArray mSeletedList;
    /**
     * Refers to the application's songDatas list itself, so changes made to that list show up
     * here.
     */
    ArrayList<SongData> mDataSource;
    AQuery aq;
    ImageView mAppLink;

    /**
     * Selection received through setSelectedList. While it is non-empty, play resumes the
     * activity's playback instead of sending a new list.
     */
    ArrayList<Integer> mPreviousSelected;

    /**
     * Remembered play state, so a newly inflated play button can be shown in the right state.
     */
    boolean mIsPlayStatus;
    ImageView mPlayButton;

    /**
     * sectionNumber is not stored. The word and meaning arguments are never read back, because
     * onCreateView discards the result of getArguments.
     */
    public static FragmentMainList newInstance(int sectionNumber, String word, String meaning) {
        FragmentMainList fragment = new FragmentMainList();
        Bundle args = new Bundle();
        args.putString("word", word);
        args.putString("meaning", meaning);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentMainList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getArguments();
        mSeletedList = new SparseBooleanArray ();
        // Casts the application context to MyAppInfo, so the app's Application class must be
        // MyAppInfo or this throws ClassCastException.
        mDataSource = ((MyAppInfo)container.getContext ().getApplicationContext ()).songDatas;
        View rootView = inflater.inflate(R.layout.fragment_listview, container, false);

        mRecyclerView = (RecyclerView)rootView.findViewById (R.id.recycler_view) ;
        GridLayoutManager glm = new GridLayoutManager(container.getContext(), 1);
        mRecyclerView.setLayoutManager(glm);
        mAppLink = (ImageView)rootView.findViewById (R.id.applink);

        adapter = new MyRecyclerAdapter (container.getContext ());

        mRecyclerView.setAdapter (adapter);

        aq = new AQuery (container.getContext ());

        loadAppLink ();


        rootView.findViewById (R.id.selectall).setOnClickListener (this);
        rootView.findViewById (R.id.play).setOnClickListener (this);
        mPlayButton = (ImageView)rootView.findViewById (R.id.play);
        // mPlayButton is replaced on every view creation, so the remembered state has to be
        // applied to the new instance.
        setIsPlay (mIsPlayStatus);
        mPlayButton.setSelected (mIsPlayStatus);

        // mSeletedList is recreated above, so a selection given earlier would be lost unless it is
        // put back here.
        if(mPreviousSelected!=null && !mPreviousSelected.isEmpty ()){
            for(Integer index:mPreviousSelected){
                mSeletedList.put (index, true);
            }
        }
        return rootView;
    }

    public void loadAppLink(){

        // The callback runs when the request finishes. If no JSON object arrives, object is null
        // and the banner is hidden.
        aq.ajax ("http://www.banner-host.example/data_enc/json/eng_song31_menu_banner.asp", JSONObject.class, new AjaxCallback<JSONObject> () {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Gson gson = new Gson();
                AppLink link = object == null ? null : gson.fromJson(object.toString(), AppLink.class);
                if(link != null) {
                    showAppLink (link);
                }else
                    mAppLink.setVisibility (View.GONE);

            }
        });
    }

    /**
     * The AppLink is stored as the view's tag, and the click handler reads it back from the
     * clicked view.
     */
    public void showAppLink(AppLink linkinfo){
        aq.id (mAppLink).image(linkinfo.image);
        mAppLink.setTag (linkinfo);
        mAppLink.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                AppLink info = (AppLink)v.getTag ();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The android_url string is parsed unchanged. If no activity handles the URI,
                // startActivity throws ActivityNotFoundException.
                intent.setData(Uri.parse(info.android_url));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach (activity);
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId ();
        if(id == R.id.selectall){
            // Any manual change to the selection drops the restored selection, so the next play
            // builds a new playlist.
            if(mPreviousSelected!=null){
                mPreviousSelected.clear ();
            }
            if(v.isSelected ()){
                mSeletedList.clear ();
                adapter.notifyDataSetChanged ();
                v.setSelected (false);
            }else{
                v.setSelected (true);
                mSeletedList.clear ();
                // Checks every index from 0 to size minus 1; for example, 5 songs give keys 0 to
                // 4.
                for(int i = 0; i < mDataSource.size (); i++){
                    mSeletedList.put (i, true);
                }
                adapter.notifyDataSetChanged ();
            }
        }else if(id == R.id.play){
            // A selected play button means playback is running, so a tap pauses it.
            if(v.isSelected ()){
                ((MainActivity)getActivity ()).setPause();
                setIsPlay (false);
            }else{
                ArrayList<Integer> playlist = new ArrayList<>();
                // With nothing checked, the whole list plays in order; 3 songs give [0, 1, 2].
                // Otherwise the checked keys are used in ascending order; rows 4 and 1 checked
                // give [1, 4].
                if(mSeletedList.size () <= 0) {
                    for (int i = 0; i < mDataSource.size (); i++) {
                        playlist.add (i);
                    }
                }else{
                    for(int i = 0; i < mSeletedList.size (); i++){
                        playlist.add (mSeletedList.keyAt (i));
                    }
                }
                Log.d(">>"+playlist);
                // A restored selection resumes the activity's current playback instead of starting
                // a new list. Tapping any row or select-all clears mPreviousSelected, so the next
                // play builds a fresh playlist.
                if(mPreviousSelected!=null && !mPreviousSelected.isEmpty ()) {

                    ((MainActivity)getActivity ()).playResume();
                }else
                    ((MainActivity)getActivity ()).play (playlist);

                setIsPlay (true);
            }
        }else if(v instanceof ViewItem){

            if(mPreviousSelected!=null){
                mPreviousSelected.clear ();
            }

            // The position comes from the layout, so it matches the index that onBindViewHolder
            // uses to look up the checked flag.
            int position = mRecyclerView.getChildLayoutPosition (v);
            boolean checked = mSeletedList.get (position);
            if(!checked){
                mSeletedList.put (position, true);
                v.setSelected (true);
            }else{
                mSeletedList.delete (position);
                v.setSelected (false);
            }

            // Rebinds only this row, so that ViewItem.setData receives the new checked flag.
            adapter.notifyItemChanged (position);
        }
    }


    /**
     * Can be called before the view exists. The value is kept and applied to the button in
     * onCreateView.
     */
    public void setIsPlay(boolean isPlay){
        mIsPlayStatus = isPlay;
        if (mPlayButton!=null){
            if(isPlay){
                mPlayButton.setSelected (true);
            }else{
                mPlayButton.setSelected (false);
            }
        }

    }

    /**
     * A null list is ignored and the previous selection stays. If the view has not been created
     * yet, mSeletedList is null and onCreateView applies the copy later.
     */
    public void setSelectedList(ArrayList<Integer> selectedList){
        if(selectedList != null){
            mPreviousSelected = new ArrayList<>();
            mPreviousSelected.addAll (selectedList);
            if(mSeletedList != null){
                for(Integer index:mPreviousSelected){
                    mSeletedList.put (index, true);
                }
            }
        }
    }


    class MyRecyclerAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context c;

        public MyRecyclerAdapter(Context context) {
            c = context;
        }

        @Override
        public int getItemCount() {
            // Shows no rows when the data source is null.
            return mDataSource ==null?0: mDataSource.size ();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            final FeedListRowHolder holder = (FeedListRowHolder) viewHolder;

            // mSeletedList.get returns false for any position that was never checked.
            holder.v.setData (mDataSource.get (i), mSeletedList.get (i));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FeedListRowHolder(new ViewItem (c));
        }



    }

    class FeedListRowHolder extends RecyclerView.ViewHolder {

        private ViewItem v;

        public FeedListRowHolder(View view) {
            super (view);
            this.v = (ViewItem)view;
            view.setOnClickListener (FragmentMainList.this);
        }
    }
}
