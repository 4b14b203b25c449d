/*
 * Renders the search screen's suggestion list as a RecyclerView of mixed rows: section headers,
 * nearby businesses, auto-suggested businesses, saved searches, location suggestions and menu
 * terms. getItemViewType maps each list object to an int code, onCreateViewHolder inflates a
 * holder for that code, and onBindViewHolder dispatches on the holder's class to a bind method
 * that fills the row and installs its click handlers. Row taps are reported through the optional
 * OnItemClickListener, and some taps also write history through SearchHistoryStorageUtil, the app
 * settings or SearchViewModel. Deleting a row or clearing all history changes the shared
 * searchItems list in place and then notifies the adapter.
 */
package com.pelnonix.android.ypmobile.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.AutoSuggestBusiness;
import com.pelnonix.android.ypmobile.data.AutoSuggestLocation;
import com.pelnonix.android.ypmobile.data.AutoSuggestMenu;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.SearchHistory;
import com.pelnonix.android.ypmobile.enums.SearchType;
import com.pelnonix.android.ypmobile.log.SearchLogging;
import com.pelnonix.android.ypmobile.util.SearchHistoryStorageUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SearchRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder and used by the bind methods for strings and dp
     * conversion; it is null until the first holder is created, which RecyclerView does before any
     * bind.
     */
    private Context context;
    /**
     * RVHeaderView section markers and data items in display order. The list is stored by
     * reference, so removals and clears here also change the caller's list.
     */
    private List<Object> searchItems;
    /**
     * Optional; every call site checks it for null, so rows still bind and history is still
     * written when no listener is set.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Typed query. Business titles are bolded against it when it is non-null, and history titles
     * only when it is non-empty.
     */
    private String searchKeyword;
    /**
     * Typed location query, used to bold location suggestions that do not come from history.
     */
    private String searchLocationKeyword;
    /**
     * Compared with MENU_SEARCH to tell the history store whether a tapped business came from a
     * menu search.
     */
    private SearchType searchType;
    /**
     * Supplies the menu history list and records or removes location history entries.
     */
    private SearchViewModel searchViewModel;

    /**
     * Keeps the given list and strings without copying them; the listener is attached separately
     * through setOnItemClickListener.
     */
    public SearchRVAdapter(List<Object> searchItems, String searchKeyword, String searchLocationKeyword, SearchType searchType, SearchViewModel searchViewModel) {
        this.searchItems = searchItems;
        this.searchKeyword = searchKeyword;
        this.searchLocationKeyword = searchLocationKeyword;
        this.searchType = searchType;
        this.searchViewModel = searchViewModel;
    }

    /**
     * Inflates the layout for a code from getItemViewType. Header codes 11, 33 and 55 share the
     * label layout, 44 uses the current-location header layout, and item codes 1 to 5 share
     * listitem_search but get different holder classes. Any other code, including 0 for
     * unrecognized objects, gets an EmptyViewHolder around a bare View.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
        // Default result for any code not matched below.
        holder = new EmptyViewHolder(new View(context));
        if (viewType == 11) {
            View v = LayoutInflater.from(context).inflate(R.layout.listitem_recent_searches_lable, parent, false);
            holder = new CommonHeaderView(v);
            return holder;
        } else if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.listitem_search, parent, false);
            holder = new BusinessSearchHolder(v);
            return holder;
        } else if (viewType == 2) {
            View v = LayoutInflater.from(context).inflate(R.layout.listitem_search, parent, false);
            holder = new AutoSuggestBusinessHolder(v);
            return holder;
        } else if (viewType == 33) {
            View v = LayoutInflater.from(context).inflate(R.layout.listitem_recent_searches_lable, parent, false);
            holder = new CommonHeaderView(v);
            return holder;
        } else if (viewType == 3) {
            View v = LayoutInflater.from(context).inflate(R.layout.listitem_search, parent, false);
            holder = new SearchHistoryHolder(v);
            return holder;
        } else if (viewType == 44) {
            View v = LayoutInflater.from(context).inflate(R.layout.listitem_header_current_location, parent, false);
            holder = new CurrentLocationHeaderView(v);
            return holder;
        } else if (viewType == 4) {
            View v = LayoutInflater.from(context).inflate(R.layout.listitem_search, parent, false);
            holder = new AutoSuggestLocationViewHolder(v);
            return holder;
        } else if (viewType == 55) {
            View v = LayoutInflater.from(context).inflate(R.layout.listitem_recent_searches_lable, parent, false);
            holder = new CommonHeaderView(v);
            return holder;
        } else if (viewType == 5) {
            View v = LayoutInflater.from(context).inflate(R.layout.listitem_search, parent, false);
            holder = new AutoSuggestMenuHolder(v);
            return holder;
        }
        return holder;
    }

    /**
     * Each header code is its item code written twice: Business 1 and 11, SearchHistory 3 and 33,
     * AutoSuggestLocation 4 and 44, AutoSuggestMenu 5 and 55. AutoSuggestBusiness (2) has no
     * header code. A header is identified by the object its getHeaderType() returns, so an
     * RVHeaderView whose header type is a SearchHistory yields 33.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = searchItems.get(position);
        // Computed once and reused by every header test below.
        boolean isHeader = obj instanceof RVHeaderView;
        if (isHeader && ((RVHeaderView) obj).getHeaderType() instanceof Business) {
            return 11;
        }
        if (obj instanceof Business) {
            return 1;
        }
        if (obj instanceof AutoSuggestBusiness) {
            return 2;
        }
        if (isHeader && ((RVHeaderView) obj).getHeaderType() instanceof SearchHistory) {
            return 33;
        }
        if (obj instanceof SearchHistory) {
            return 3;
        }
        if (isHeader && ((RVHeaderView) obj).getHeaderType() instanceof AutoSuggestLocation) {
            return 44;
        }
        if (obj instanceof AutoSuggestLocation) {
            return 4;
        }
        if (isHeader && ((RVHeaderView) obj).getHeaderType() instanceof AutoSuggestMenu) {
            return 55;
        }
        if (obj instanceof AutoSuggestMenu) {
            return 5;
        }
        // 0 leads to the empty placeholder holder, which is never bound.
        return 0;
    }

    /**
     * Dispatches on holder class, not on view type. Codes 11, 33 and 55 all create
     * CommonHeaderView, so getViewLabel reads the header type again to choose the label. An
     * EmptyViewHolder matches no branch and binds nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AutoSuggestBusinessHolder) {
            getViewBusinessListing(position, ((AutoSuggestBusinessHolder) viewHolder));
        } else if (viewHolder instanceof CommonHeaderView) {
            getViewLabel(position, ((CommonHeaderView) viewHolder));
        } else if (viewHolder instanceof CurrentLocationHeaderView) {
            getViewCurrentLocation(position, ((CurrentLocationHeaderView) viewHolder));
        } else if (viewHolder instanceof BusinessSearchHolder) {
            getViewNearByBusinessListing(position, ((BusinessSearchHolder) viewHolder));
        } else if (viewHolder instanceof SearchHistoryHolder) {
            getViewHistory(position, ((SearchHistoryHolder) viewHolder));
        } else if (viewHolder instanceof AutoSuggestLocationViewHolder) {
            getViewLocation(position, ((AutoSuggestLocationViewHolder) viewHolder));
        } else if (viewHolder instanceof AutoSuggestMenuHolder) {
            getMenuView(position, ((AutoSuggestMenuHolder) viewHolder));
        }
    }

    /**
     * Binds a menu term. A tap notifies onMenuItem, adds the term to menu history and sets it as
     * the SRP session's last search term. Terms from history get a fixed color and a delete button
     * that removes the term from the persisted menu history and from this list. Other terms are
     * black with the button hidden. Both branches set color and visibility because a recycled
     * holder may still carry the other state.
     */
    private void getMenuView(int position, AutoSuggestMenuHolder autoSuggestMenuHolder) {
        Object obj = searchItems.get(position);
        if (obj instanceof AutoSuggestMenu) {
            AutoSuggestMenu autoSuggestMenu = (AutoSuggestMenu) obj;
            autoSuggestMenuHolder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onMenuItem(autoSuggestMenu, position);
                }
                // Runs whether or not a listener is set, so the tap is recorded either way.
                addMenuHistoryItem(autoSuggestMenu);
                Data.srpSession().setLastSearchTerm(autoSuggestMenu.menuItem);
            });
            if (autoSuggestMenu.isFromHistory) {
                autoSuggestMenuHolder.title.setTextColor(-16352588);
                autoSuggestMenuHolder.title.setVisibility(View.VISIBLE);
                autoSuggestMenuHolder.title.setText((autoSuggestMenu.menuItem));
                autoSuggestMenuHolder.clearHistoryItem.setVisibility(View.VISIBLE);
                autoSuggestMenuHolder.clearHistoryItem.setOnClickListener(v -> {
                    removeMenuHistoryItem(autoSuggestMenu);
                    removeItemFromPosition(position, autoSuggestMenu);
                });
            } else {
                autoSuggestMenuHolder.clearHistoryItem.setVisibility(View.GONE);
                autoSuggestMenuHolder.title.setTextColor(Color.BLACK);
                autoSuggestMenuHolder.title.setVisibility(View.VISIBLE);
                autoSuggestMenuHolder.title.setText(autoSuggestMenu.menuItem);
            }
        }
    }

    @Override
    public int getItemCount() {
        return searchItems.size();
    }

    /**
     * Records a business tap in the search history store. If SearchActivity.isGasPricesTerm
     * accepts the name, nothing is stored.
     */
    public void addBusinessHistoryItem(String businessName, String ypId, Location location, boolean isMenuSearch) {
        if (SearchActivity.isGasPricesTerm(businessName))
            return;

        SearchHistoryStorageUtil.getInstance().addBusinessHistory(businessName, ypId, location, isMenuSearch);
    }

    /**
     * Deletes one entry from the persisted store only; the caller removes the row from the list
     * separately.
     */
    private void removeBusinessHistoryItem(SearchHistory searchHistory) {
        SearchHistoryStorageUtil.getInstance().removeBusinessHistory(searchHistory);

    }


    /**
     * Adds a menu term to history and keeps at most ten entries by dropping index 0 first.
     * Example: with ten terms stored and a new term tapped, index 0 is removed, the new term is
     * appended and ten lines are written. If the list already holds a term with exactly the same
     * text (case-sensitive match), nothing is removed, written or recorded.
     */
    public void addMenuHistoryItem(AutoSuggestMenu autoSuggestMenu) {
        List<AutoSuggestMenu> list = searchViewModel.getMenuHistoryList();
        StringBuilder menuHistoryData = new StringBuilder();
        // keep at most 10 menu history entries
        if (list.size() >= 10 && list.stream().noneMatch(autoSuggestMenu1 -> autoSuggestMenu1.menuItem.equals(autoSuggestMenu.menuItem))) {
            list.remove(0);
        }
        // Checked again after the trim. The persisted setting is rebuilt from the whole list, one
        // term per line with a trailing newline, and null or blank terms are skipped.
        if (list.stream().noneMatch(autoSuggestMenu1 -> autoSuggestMenu1.menuItem.equals(autoSuggestMenu.menuItem))) {
            list.add(autoSuggestMenu);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).menuItem != null && list.get(i).menuItem.trim().length() > 0) {
                    menuHistoryData.append(list.get(i).menuItem);
                    menuHistoryData.append("\n");
                }
            }
            Data.appSettings().menuHistory().set(menuHistoryData.toString());
            // The term is also stored as a business history entry with no ypId, the session
            // location and the menu flag set.
            SearchHistoryStorageUtil.getInstance().addBusinessHistory(autoSuggestMenu.menuItem, null, Data.appSession().getLocation(), true);
        }
    }

    /**
     * Rewrites the persisted menu history without the given term. The match ignores case, so
     * removing "pizza" also drops a stored "Pizza". Blank and null terms are left out of the
     * rebuilt string. The filtered result is a new list, so only the settings string is written
     * here.
     */
    public void removeMenuHistoryItem(AutoSuggestMenu autoSuggestMenu) {
        Collection<AutoSuggestMenu> list = searchViewModel.getMenuHistoryList();
        StringBuilder menuHistoryData = new StringBuilder();
        List<AutoSuggestMenu> newList = list.stream().filter(autoSuggestMenu1 -> !autoSuggestMenu1.menuItem.equalsIgnoreCase(autoSuggestMenu.menuItem)).collect(Collectors.toList());
        for (int i = 0; i < newList.size(); i++) {
            if (newList.get(i).menuItem != null && newList.get(i).menuItem.trim().length() > 0) {
                menuHistoryData.append(newList.get(i).menuItem);
                menuHistoryData.append("\n");
            }
        }
        Data.appSettings().menuHistory().set(menuHistoryData.toString());

    }


    /**
     * Binds the location header as a tappable current-location row with a bold label, a start icon
     * and 8dp padding; a tap calls onCurrentLocation. For any other header type the holder is left
     * as inflated.
     */
    private void getViewCurrentLocation(int position, CurrentLocationHeaderView currentLocationHeaderView) {
        RVHeaderView item = (RVHeaderView) searchItems.get(position);
        if (item.getHeaderType() instanceof AutoSuggestLocation) {
            currentLocationHeaderView.currentLocation.setText(context.getString(R.string.current_location));
            currentLocationHeaderView.currentLocation.setTextColor(-16744249);
            currentLocationHeaderView.currentLocation.setTypeface(null, Typeface.BOLD);
            currentLocationHeaderView.currentLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_current_location_14, 0, 0, 0);
            currentLocationHeaderView.currentLocation.setCompoundDrawablePadding(ViewUtil.convertDp(8, context));
            currentLocationHeaderView.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    if (item.getHeaderType() instanceof AutoSuggestLocation) {
                        onItemClickListener.onCurrentLocation();
                    }
                }
            });
        }
    }

    /**
     * Fills the shared label header by header type. The history header shows the recent label and
     * a clear-all control, while the nearby and popular headers hide that control and disable the
     * row. Each header type has its own view type code, so a recycled CommonHeaderView is only
     * rebound to the same kind of header.
     */
    private void getViewLabel(int position, CommonHeaderView commonHeaderView) {
        if (((RVHeaderView) searchItems.get(position)).getHeaderType() instanceof SearchHistory) {
            commonHeaderView.recentHistoryLabel.setText(context.getString(R.string.recent));
            commonHeaderView.clearAll.setVisibility(View.VISIBLE);
            commonHeaderView.clearAll.setOnClickListener(v -> {
                // Storage and this list are cleared before the listener is told, so the listener
                // sees an empty adapter.
                clearBusinessHistory();
                if (onItemClickListener != null) {
                    onItemClickListener.onClearAllHistory();
                }
            });
        } else if (((RVHeaderView) searchItems.get(position)).getHeaderType() instanceof Business) {
            commonHeaderView.recentHistoryLabel.setText(context.getString(R.string.near_by));
            commonHeaderView.clearAll.setVisibility(View.GONE);
            commonHeaderView.itemView.setOnClickListener(null);
            commonHeaderView.itemView.setEnabled(false);

        } else if (((RVHeaderView) searchItems.get(position)).getHeaderType() instanceof AutoSuggestMenu) {
            commonHeaderView.recentHistoryLabel.setText(context.getString(R.string.popular));
            commonHeaderView.clearAll.setVisibility(View.GONE);
            commonHeaderView.itemView.setOnClickListener(null);
            commonHeaderView.itemView.setEnabled(false);
        }
    }

    /**
     * Clears all stored history and every row, including headers and non-history rows, then
     * redraws the whole list.
     */
    private void clearBusinessHistory() {
        SearchHistoryStorageUtil.getInstance().clearAllHistory();
        searchItems.clear();
        notifyDataSetChanged();

    }


    /**
     * Binds a nearby Business. A tap notifies onNearByBusinessItem and then records the name, the
     * ypId and the current session location in history, flagged as a menu search when searchType
     * is MENU_SEARCH. Address, ribbon and distance are filled only when the impression has a ypId;
     * otherwise all three are hidden or cleared.
     */
    private void getViewNearByBusinessListing(int position, BusinessSearchHolder businessSearchHolder) {
        Object obj = searchItems.get(position);
        Business business = (Business) obj;
        businessSearchHolder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onNearByBusinessItem(business, position);
            }
            addBusinessHistoryItem(business.name, business.impression.ypId, Data.appSession().getLocation(), searchType == SearchType.MENU_SEARCH);
        });

        businessSearchHolder.title.setText(business.name);

        try {
            if (business.impression.ypId != null) {
                String city = business.city;
                String address = business.address;
                double distance = business.distance;

                String city_address = "";
                // The address line is hidden only when both city and address are empty; otherwise
                // UIUtil.formatAddress combines them.
                if (TextUtils.isEmpty(city) && TextUtils.isEmpty(address)) {
                    businessSearchHolder.addressView.setVisibility(View.GONE);
                } else {

                    city_address = UIUtil.formatAddress(address, city, null, null);

                    businessSearchHolder.addressView.setVisibility(View.VISIBLE);
                    businessSearchHolder.addressView.setText(city_address);
                }


                // inMyBook businesses get the ribbon icon. The else branch clears it so a recycled
                // row does not keep it.
                if (business.inMyBook) {
                    businessSearchHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_autosuggest_mb_ribbon, 0, 0, 0);
                    businessSearchHolder.title.setCompoundDrawablePadding(ViewUtil.convertDp(8, context));
                } else {
                    businessSearchHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                // Distance is shown only when there is a session location and the distance is
                // nonzero, so a distance of exactly 0 counts as absent.
                if (Data.appSession().getLocation() != null && distance != 0) {
                    String distance_string = UIUtil.formatDistanceWithFeet(distance);
                    businessSearchHolder.distanceView.setVisibility(View.VISIBLE);
                    businessSearchHolder.distanceView.setText(distance_string);
                } else {
                    businessSearchHolder.distanceView.setVisibility(View.GONE);
                }
            } else {
                businessSearchHolder.addressView.setVisibility(View.GONE);
                businessSearchHolder.distanceView.setVisibility(View.GONE);
                businessSearchHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Attaches a logging bundle under R.id.tag_log with the row position and the
            // impression's heading code as prop65.
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("prop65", business.impression.headingCode);
            businessSearchHolder.itemView.setTag(R.id.tag_log, bundle);
        } catch (Exception v) {
            v.printStackTrace();
        }
    }

    /**
     * Binds an auto-suggested business, bolding the title against searchKeyword when it is set.
     * The ribbon depends on a source of mybook in any case, and the distance on the last device
     * location. Nearby rows use inMyBook and the session location instead.
     */
    private void getViewBusinessListing(int position, AutoSuggestBusinessHolder autoSuggestBusinessHolder) {
        Object obj = searchItems.get(position);
        AutoSuggestBusiness autoSuggestBusiness = (AutoSuggestBusiness) obj;
        try {
            autoSuggestBusinessHolder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onNearByBusinessItem(autoSuggestBusiness, position);
                }
            });

            if (searchKeyword != null) {
                autoSuggestBusinessHolder.title.setText(UIUtil.bold(autoSuggestBusiness.suggestion, searchKeyword));
            } else {
                autoSuggestBusinessHolder.title.setText(autoSuggestBusiness.suggestion);
            }


            // Without a ypid the row is a plain suggestion: address and distance are hidden and
            // the ribbon is cleared.
            if (autoSuggestBusiness.ypid != null) {
                String city = autoSuggestBusiness.postalCity;
                String address = autoSuggestBusiness.addressText;
                double distance = autoSuggestBusiness.distance;

                String city_address = "";
                if (TextUtils.isEmpty(city) && TextUtils.isEmpty(address)) {
                    autoSuggestBusinessHolder.addressView.setVisibility(View.GONE);
                } else {

                    city_address = UIUtil.formatAddress(address, city, null, null);

                    autoSuggestBusinessHolder.addressView.setVisibility(View.VISIBLE);
                    autoSuggestBusinessHolder.addressView.setText(city_address);
                }


                String businessSource = autoSuggestBusiness.source;
                if ("mybook".equalsIgnoreCase(businessSource)) {
                    autoSuggestBusinessHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_autosuggest_mb_ribbon, 0, 0, 0);
                    autoSuggestBusinessHolder.title.setCompoundDrawablePadding(ViewUtil.convertDp(8, context));
                } else {
                    autoSuggestBusinessHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                if (Data.appSession().getLastDeviceLocation() != null && distance != 0) {
                    String distance_string = UIUtil.formatDistanceWithFeet(distance);
                    autoSuggestBusinessHolder.distanceView.setVisibility(View.VISIBLE);
                    autoSuggestBusinessHolder.distanceView.setText(distance_string);
                } else {
                    autoSuggestBusinessHolder.distanceView.setVisibility(View.GONE);
                }

            } else {
                autoSuggestBusinessHolder.addressView.setVisibility(View.GONE);
                autoSuggestBusinessHolder.distanceView.setVisibility(View.GONE);
                autoSuggestBusinessHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } catch (Exception v) {
            v.printStackTrace();
        }
        // Placed outside the try, so the title color, tap handler and tag are set even when the
        // binding above throws.
        autoSuggestBusinessHolder.title.setTextColor(Color.BLACK);
        // setOnClickListener replaces any listener set earlier in this method. This one reports
        // onBusinessItem and records the suggestion and ypid in history with no location.
        autoSuggestBusinessHolder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onBusinessItem(autoSuggestBusiness, position);
            }
            addBusinessHistoryItem(autoSuggestBusiness.suggestion, autoSuggestBusiness.ypid, null, searchType == SearchType.MENU_SEARCH);
        });
        // The logging bundle carries the position and the suggestion text as searchterm.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("searchterm", autoSuggestBusiness.suggestion);
        autoSuggestBusinessHolder.itemView.setTag(R.id.tag_log, bundle);
    }

    /**
     * Binds a saved search and always shows its delete button. With a non-empty keyword the term
     * is bolded and given the history color; otherwise it is shown plain in another fixed color
     * with normal typeface. The address line appears only for entries with a non-null ypID whose
     * stored location has a non-empty full name.
     */
    private void getViewHistory(int position, SearchHistoryHolder historyHolder) {
        historyHolder.clearHistoryItem.setVisibility(View.VISIBLE);
        Object obj = searchItems.get(position);
        SearchHistory searchHistory = (SearchHistory) obj;
        if (!TextUtils.isEmpty(searchKeyword)) {
            historyHolder.title.setText(UIUtil.bold(searchHistory.searchTerm, searchKeyword));
            historyHolder.title.setTextColor(-16352588);
        } else {
            historyHolder.title.setText(searchHistory.searchTerm);
            historyHolder.title.setTextColor(-8947849);
            historyHolder.title.setTypeface(null, Typeface.NORMAL);
        }
        historyHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (searchHistory.ypID != null) {
            if (searchHistory.location != null && !TextUtils.isEmpty(searchHistory.location.fullName)) {
                historyHolder.addressView.setText(searchHistory.location.fullName);
                historyHolder.addressView.setVisibility(View.VISIBLE);
            } else {
                historyHolder.addressView.setVisibility(View.GONE);
            }
        } else {
            historyHolder.addressView.setVisibility(View.GONE);
        }
        historyHolder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onSearchHistory(searchHistory, position);
            }
        });
        // Reads the item at position when tapped, removes it from storage and then from the list,
        // and logs the delete.
        historyHolder.clearHistoryItem.setOnClickListener(v -> {
            SearchHistory searchHistory1 = (SearchHistory) searchItems.get(position);
            removeBusinessHistoryItem(searchHistory1);
            removeItemFromPosition(position, searchHistory1);
            SearchLogging.loggingDeleteSearchClick(context);
        });
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // searchterm here is searchHistory.toString(), not the searchTerm field.
        bundle.putString("searchterm", searchHistory.toString());
        historyHolder.itemView.setTag(R.id.tag_log, bundle);
    }

    /**
     * Binds a location suggestion. History entries get the history color and a delete button;
     * other entries are black and bolded against searchLocationKeyword when it is non-null. A tap
     * stores the location through the view model before notifying onLocationItem. Delete removes
     * the location from the view model's history and from the list.
     */
    private void getViewLocation(int position, AutoSuggestLocationViewHolder autoSuggestLocationViewHolder) {
        Object obj = searchItems.get(position);
        // Created before the try, so the position tag is attached even when binding throws or the
        // object is not an AutoSuggestLocation.
        Bundle bundle = new Bundle();
        // Clears any start icon left on a recycled row.
        autoSuggestLocationViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        try {
            if (obj instanceof AutoSuggestLocation) {

                AutoSuggestLocation autoSuggestLocation = (AutoSuggestLocation) obj;
                autoSuggestLocationViewHolder.title.setText(autoSuggestLocation.address);

                if (((AutoSuggestLocation) obj).isFromHistory) {
                    autoSuggestLocationViewHolder.title.setText(autoSuggestLocation.address);
                    autoSuggestLocationViewHolder.title.setTextColor(-16352588);
                    autoSuggestLocationViewHolder.title.setTypeface(null, Typeface.NORMAL);
                    autoSuggestLocationViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    autoSuggestLocationViewHolder.clearHistoryItem.setVisibility(View.VISIBLE);
                } else if (searchLocationKeyword != null) {
                    autoSuggestLocationViewHolder.clearHistoryItem.setVisibility(View.GONE);
                    autoSuggestLocationViewHolder.title.setTextColor(Color.BLACK);
                    autoSuggestLocationViewHolder.title.setText(UIUtil.bold(autoSuggestLocation.address, searchLocationKeyword));
                } else {
                    autoSuggestLocationViewHolder.clearHistoryItem.setVisibility(View.GONE);
                    autoSuggestLocationViewHolder.title.setTextColor(Color.BLACK);
                    autoSuggestLocationViewHolder.title.setText(autoSuggestLocation.address);
                }
                autoSuggestLocationViewHolder.itemView.setOnClickListener(v -> {
                    searchViewModel.addLocationHistoryItem(((AutoSuggestLocation) obj));
                    if (onItemClickListener != null) {
                        onItemClickListener.onLocationItem(obj, position);
                    }
                });
                autoSuggestLocationViewHolder.clearHistoryItem.setOnClickListener(v -> {
                    AutoSuggestLocation autoSuggestLocationEntity = (AutoSuggestLocation) searchItems.get(position);
                    searchViewModel.removeLocationHistoryItem(autoSuggestLocationEntity);
                    removeItemFromPosition(position, autoSuggestLocationEntity);
                });
                // searchterm is added only when the address is non-null.
                if (((AutoSuggestLocation) obj).address != null) {
                    bundle.putString("searchterm", ((AutoSuggestLocation) obj).address);
                }
            }
        } catch (Exception v) {
            v.printStackTrace();
        }
        bundle.putInt("position", position);
        autoSuggestLocationViewHolder.itemView.setTag(R.id.tag_log, bundle);
    }

    /**
     * Removes one row and updates the display. Example: with [history header, h1, h2], deleting h1
     * leaves two rows and takes the else branch; deleting h2 next leaves one row, so the list is
     * cleared and onClearAllHistory fires. Removing a menu or location row never triggers the
     * clear.
     */
    private void removeItemFromPosition(int position, Object obj) {
        searchItems.remove(position);
        // only the history header is left, so drop it as well
        if ((obj instanceof SearchHistory) && searchItems.size() == 1) {
            searchItems.clear();
            if (onItemClickListener != null) {
                onItemClickListener.onClearAllHistory();
            }
            notifyDataSetChanged();
        } else {
            // The range change rebinds rows from position onward, so their click handlers capture
            // their new indexes.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, searchItems.size());
        }
    }

    /**
     * Handlers read this field when tapped, not when bound, so rows that are already bound use the
     * latest listener.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds the single label of the current-location header.
     */
    private static class CurrentLocationHeaderView extends RecyclerView.ViewHolder {
        private final TextView currentLocation;

        public CurrentLocationHeaderView(View itemView) {
            super(itemView);
            currentLocation = itemView.findViewById(R.id.current_location);
        }
    }

    /**
     * Shared by the recent, nearby and popular headers: a label and a clear-all control.
     */
    private static class CommonHeaderView extends RecyclerView.ViewHolder {
        private final TextView recentHistoryLabel;
        private final TextView clearAll;

        public CommonHeaderView(View v) {
            super(v);
            recentHistoryLabel = itemView.findViewById(R.id.recent_history_label);
            clearAll = itemView.findViewById(R.id.clear_all);
        }
    }

    /**
     * Placeholder for view type 0; it holds a bare View and nothing is bound to it.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * History row from listitem_search, including the delete button.
     */
    private static class SearchHistoryHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView addressView;
        TextView distanceView;
        ImageView clearHistoryItem;

        public SearchHistoryHolder(View v) {
            super(v);
            title = itemView.findViewById(R.id.autosuggest_history_item_name);
            addressView = itemView.findViewById(R.id.autosuggest_address);
            distanceView = itemView.findViewById(R.id.autosuggest_distance);
            clearHistoryItem = itemView.findViewById(R.id.autosuggest_delete_historyitem);
        }
    }

    /**
     * Location row; it looks up the same ids as the history row.
     */
    private static class AutoSuggestLocationViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView addressView;
        TextView distanceView;
        ImageView clearHistoryItem;

        public AutoSuggestLocationViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.autosuggest_history_item_name);
            addressView = itemView.findViewById(R.id.autosuggest_address);
            distanceView = itemView.findViewById(R.id.autosuggest_distance);
            clearHistoryItem = itemView.findViewById(R.id.autosuggest_delete_historyitem);
        }
    }

    /**
     * A menu row needs only the title and the delete button.
     */
    private static class AutoSuggestMenuHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView clearHistoryItem;

        public AutoSuggestMenuHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.autosuggest_history_item_name);
            clearHistoryItem = itemView.findViewById(R.id.autosuggest_delete_historyitem);
        }
    }

    /**
     * Auto-suggested business row from listitem_search, without a delete button.
     */
    private static class AutoSuggestBusinessHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView addressView;
        TextView distanceView;

        public AutoSuggestBusinessHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.autosuggest_history_item_name);
            addressView = itemView.findViewById(R.id.autosuggest_address);
            distanceView = itemView.findViewById(R.id.autosuggest_distance);
        }
    }

    /**
     * Nearby business row from listitem_search, without a delete button.
     */
    private static class BusinessSearchHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView addressView;
        TextView distanceView;

        public BusinessSearchHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.autosuggest_history_item_name);
            addressView = itemView.findViewById(R.id.autosuggest_address);
            distanceView = itemView.findViewById(R.id.autosuggest_distance);
        }
    }

    /**
     * Row tap callbacks. Each receives the bound item and the index it had when bound, except the
     * current-location and clear-all events.
     */
    public interface OnItemClickListener {
        void onCurrentLocation();

        /**
         * Fired by auto-suggested business rows.
         */
        void onBusinessItem(Object object, int position);

        /**
         * Fired after clear-all and after deleting the last history row, once the list is already
         * empty.
         */
        void onClearAllHistory();

        /**
         * Fired by nearby Business rows.
         */
        void onNearByBusinessItem(Object object, int position);

        void onSearchHistory(Object object, int position);

        void onLocationItem(Object object, int position);

        void onMenuItem(Object object, int position);
    }
}
