/*
 * Edits, creates or deletes a saved place, then pushes the result into the in-memory maps, the
 * database write queue, widgets, event listeners and geofences. The constructor chooses between
 * creating and editing from the "sID" in the first bundle. It takes starting values from the
 * second bundle when one is given and marks places owned by another known contact as disabled.
 * onContentReady builds the form. onBackRequested first calls hasUnsavedChanges, which copies the
 * form into the edited fields and compares them with the originals; it then builds a Place from
 * those fields and publishes it. onDestroy marks the place deleted and goes through the same save
 * path.
 */
package app.ui;

import app.filter.SearchQuery;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.LocationServices;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.AppWidget.RTMAppWidgetListProvider;
import com.zenderex.MobileRTM.AppWidget.RTMWidget1by1;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import app.filter.BaseFilter;
import app.datasource.SortedSources;
import app.model.Place;
import app.model.Task;
import app.overlay2.FormCell;
import app.qualedex.AppUtils;
import app.sync.GeofenceManager;
import app.tasks.AppDataSync;
import database.ApplicationHolder;
import database.DatabaseHolder;
import database.DatabaseOperationController;
import text.StringUtils;
import app.events.EventBus;
import search.TaskFilter;
import time.Timestamp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

public final class LocationEditor extends BaseEditController {

    public FormCell addressCell;

    /**
     * The place being edited, or null when the form makes a new one; the constructor derives
     * creating from it.
     */
    public Place location = null;
    public boolean creating = true;
    public boolean disabled = false;

    /**
     * Values present when the form opens; hasUnsavedChanges compares the edited fields against
     * them. The coordinates stay 0 when no bundle supplies them.
     */
    public String name = null, address = null;
    public double latitude = 0d, longitude = 0d;
    /**
     * Set only for a create request whose "value" is "shortForm"; the form then shows just a name
     * field and a hint.
     */
    public boolean shortForm = false;

    /**
     * Filled by hasUnsavedChanges from the form, and for coordinates by onActivityResult;
     * onBackRequested builds the saved place only from these.
     */
    public String editedName = null, editedSortOrder = null, editedAddress = null;
    public double editedLatitude = 0d, editedLongitude = 0d;

    public LocationEditor(RTMEditControllerActivity paramController, Bundle bundle, Bundle bundle2) {
        super(paramController, bundle);
        String str = null;
        if (bundle != null) {
            str = bundle.getString("sID");
        }

        if (str != null) {
            // The "sID" string is resolved to a place key before the lookup; an unknown id leaves
            // location null, so the form creates a new place.
            location = (Place) application.locationsById.get(application.resolveLocation(str));
        }

        creating = location == null;
        if (!creating) {
            String ownerId = location.ownerId;
            // Locations shared by another contact can't be edited
            if ((ownerId != null ? application.contactsById.get(ownerId) : null) != null
                    && !ownerId.equalsIgnoreCase(application.getCurrentContact().id)) {
                disabled = true;
            }
            loadStarState(location);
        }

        String bundleName = null;
        if (creating && bundle != null) {
            bundleName = bundle.getString("name");
        }
        // For a new place the first bundle's "name" serves as both the starting address and,
        // without a second bundle, the starting name.
        address = !creating ? location.address : bundleName;
        // The second bundle carries the keys that onRestoreState writes, so a recreated form
        // restarts from the user's unsaved entries. A missing sort order falls back to "0".
        if (bundle2 != null) {
            name = bundle2.getString("name");
            latitude = bundle2.getDouble("latitude", 0.0d);
            longitude = bundle2.getDouble("longitude", 0.0d);
            address = bundle2.getString("locationName");

            boolean utilsReady = AppUtils.hasLocationFeature;
            sortOrder = bundle2.getString("sortOrder");
            if (sortOrder == null) sortOrder = "0";

        } else {
            name = !creating ? location.name : bundleName;
            if (bundle == null) {
                latitude = 0.0d;
            } else {
                latitude = bundle.getDouble("latitude");
            }
            if (bundle == null) {
                longitude = 0.0d;
            } else {
                longitude = bundle.getDouble("longitude");
            }
            applySortOrder(location, creating);
        }
        if (creating && bundle != null) {
            String str2 = bundle.getString("value");
            if (str2 != null && str2.equals("shortForm")) {
                shortForm = true;
                editedAddress = name;
            }
        }
        // Edited coordinates start equal to the originals, so hasUnsavedChanges sees no move until
        // the address picker returns new ones.
        editedLatitude = latitude;
        editedLongitude = longitude;
        // readOnly is false only for new places and short forms.
        readOnly = (creating || shortForm) ? false : true;
    }

    @Override
    public String getTitle() {
        int titleId = R.string.LOCATIONS_ADD_LOCATION;
        if (!creating) titleId = R.string.DIALOG_LOCATION_EDIT_TITLE;
        return RTMApplication.instance.getString(titleId);
    }

    @Override
    public void onDestroy() {
        // Deletion is handled as a save that carries a deletion date. hasUnsavedChanges returns
        // early for a deleted place, so hasChanged stays false and is passed to setFavorite in
        // that state. The change type becomes 4.
        location.dateDeleted = new Timestamp();
        hasChanged = false;
        onBackRequested();
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        // Request code 1230 is the value onContentReady puts under "sID" on the address picker
        // intent. The picked coordinates go only into the edited fields, so the originals stay
        // available for comparison.
        if (requestCode == 1230 && data != null) {
            String locName = data.getStringExtra("name");
            addressCell.setTextOnlyValue(locName);
            editedLatitude = data.getDoubleExtra("latitude", 0.0d);
            editedLongitude = data.getDoubleExtra("longitude", 0.0d);
        }
    }

    @Override
    public void onBackRequested() {
        Place newLocation = null;
        // Besides deciding whether to save, this call fills the edited fields read below. With no
        // changes, only the activity result and the closing of the form happen.
        if (hasUnsavedChanges()) {
            if (creating) {
                // A new place with a blank name is saved under the untitled-location string.
                if (editedName == null || editedName.length() == 0 || editedName.equals("")) {
                    editedName = application.getString(R.string.UNTITLED_LOCATION);
                }
            }
            newLocation = location;
            if (!creating) {
                if (newLocation != null) {
                    ApplicationHolder.HOLDER.setFavorite(BaseFilter.keyFor(newLocation), newLocation.getDisplayId(), hasChanged);
                }
            }
            // 3 means created, 4 deleted and 2 updated. The same value chooses the status message,
            // the geofence action and the "changeType" sent in the event bundle.
            int changeType;
            if (creating) {
                changeType = 3;
            } else if (newLocation.dateDeleted != null) {
                changeType = 4;
            } else {
                changeType = 2;
            }

            AppDataSync store = ApplicationHolder.HOLDER;
            String title = editedName;
            double newLatitude = editedLatitude;
            double newLongitude = editedLongitude;
            String newAddress = editedAddress;
            String newSortOrder = editedSortOrder;
            int owner = resultCode;
            RTMApplication app = (RTMApplication) store.value;
            app.dataChanged = true;

            // moved is true for a new place or when either coordinate differs exactly; it decides
            // whether the place's geofence is registered again.
            boolean moved = !(newLocation != null && newLocation.latitude == newLatitude
                    && newLocation.longitude == newLongitude);
            boolean isNew = newLocation == null;
            String oldId = isNew ? null : newLocation.id;
            // A new place starts with zoom 6 and is viewable. An existing place keeps its own
            // values and gets a fresh modification time.
            int zoom = isNew ? 6 : newLocation.zoom;
            boolean enabled = isNew ? true : newLocation.viewable;
            Timestamp dateCreated = isNew ? null : newLocation.dateCreated;
            Timestamp dateAdded = isNew ? null : newLocation.dateAdded;
            Timestamp dateModified = isNew ? null : new Timestamp();
            Timestamp dateDeleted = isNew ? null : newLocation.dateDeleted;

            String finalName;
            if (newLocation == null) {
                newLocation = new Place();
                newLocation.prevId = app.getSortOrder("source.locations_sorting");
                // Give a new location a unique name by appending a number
                String lowerName = title.toLowerCase();
                boolean nameTaken = false;
                int lastNumber = 0;
                for (Place other : (Collection<Place>) app.locationsById.values()) {
                    String otherName = other.name.toLowerCase();
                    if (!otherName.equals(lowerName)) {
                        if (!otherName.startsWith(lowerName)) {
                            continue;
                        }
                        // The suffix is the text after the title and a space, and it must parse as a
                        // positive integer. "home2" or "home 0" never counts.
                        int spaceIndex = otherName.startsWith(" ", lowerName.length()) ? lowerName.length() : -1;
                        if (spaceIndex == -1 || otherName.length() <= ++spaceIndex) {
                            continue;
                        }
                        String suffix = otherName.substring(spaceIndex);
                        try {
                            int number = Integer.parseInt(suffix, 10);
                            if (number <= 0) {
                                continue;
                            }
                            lastNumber = Math.max(lastNumber, number);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    // Reached for an exact name match and for a valid numbered match; both mark
                    // the title as taken.
                    nameTaken = true;
                }
                // With "Home" and "Home 2" stored, the title "Home" becomes "Home 3". With only
                // "Home" stored, it becomes "Home 1". lastNumber holds the highest number among
                // the matches seen.
                if (!nameTaken) {
                    finalName = title;
                } else if (lastNumber == 0) {
                    finalName = title.concat(" 1");
                } else {
                    lastNumber++;
                    finalName = String.format("%s %d", title, Integer.valueOf(lastNumber));
                }
            } else {
                finalName = title;
            }

            store.sortItems(newLocation, 3, newSortOrder);
            // When the old id resolves to nothing, a random UUID becomes the id, and created tells
            // locationInsert that the row is new.
            String placeId = app.resolveLocation(oldId);
            boolean created = placeId == null;
            if (created) {
                placeId = UUID.randomUUID().toString();
            }
            // Missing timestamps all take the same instant, so a new place gets identical created,
            // added and modified times.
            if (dateCreated == null || dateModified == null || dateAdded == null) {
                Timestamp now = new Timestamp();
                if (dateCreated == null) {
                    dateCreated = now;
                }
                if (dateModified == null) {
                    dateModified = now;
                }
                if (dateAdded == null) {
                    dateAdded = now;
                }
            }
            newLocation.id = placeId;
            newLocation.name = finalName;
            newLocation.latitude = newLatitude;
            newLocation.longitude = newLongitude;
            newLocation.address = newAddress;
            newLocation.zoom = zoom;
            newLocation.viewable = enabled;
            newLocation.dateCreated = dateCreated;
            newLocation.dateAdded = dateAdded;
            newLocation.dateLastModified = dateModified;
            newLocation.dateDeleted = dateDeleted;
            newLocation.sortingSchemeId = newSortOrder;

            Handler handler = DatabaseOperationController.handler;
            // The database write is only queued, while the map changes below take effect at once.
            DatabaseHolder.writer.enqueue(DatabaseOperationController.locationInsert(newLocation, created));

            if (dateDeleted != null) {
                // Clear the location from every task that uses it
                SearchQuery query = new SearchQuery(
                        StringUtils.format("location:\"", newLocation.name, "\""));
                for (Task task : (ArrayList<Task>) new TaskFilter(app.tasksById, query.terms,
                        false).search(false, false)) {
                    app.setTaskLocation(task.seriesId, null);
                }
                app.locationsById.remove(newLocation.id);
                RTMApplication.logEvent(null, "AppTaskChanged");
            } else {
                // A live place replaces any map entry with the same id and is added to the
                // locations sorter.
                app.locationsById.put(newLocation.id, newLocation);
                SortedSources.addItemToSorter(newLocation, "source.locations_sorting");
            }
            RTMAppWidgetListProvider.updateAllWidgets(app, null);
            RTMWidget1by1.updateAllWidgets(app, null);

            // Listeners receive value 15, the change type, the place id and this form's resultCode
            // under "owner".
            Bundle bundle = AppUtils.makeBundle("value", Integer.valueOf(15), "internalUpdate", Boolean.TRUE,
                    "changeType", Integer.valueOf(changeType), "sID", newLocation.id, "owner", Integer.valueOf(owner));
            EventBus.getDefault().post(bundle);
            RTMApplication.logEvent(null, "AppListViewReload");
            RTMApplication.logEvent(null, "AppLocationsChanged");
            app.startAutoSync();

            // Deleting removes the geofence registered under the place id. Otherwise a moved place
            // is registered again, with a map holding only itself.
            if (newLocation.dateDeleted != null && changeType == 4) {
                ArrayList<String> ids = new ArrayList<>();
                ids.add(newLocation.id);
                LocationServices.getGeofencingClient(RTMApplication.instance).removeGeofences(ids);
            } else if (moved) {
                HashMap map = new HashMap<>();
                map.put(newLocation.id, newLocation);
                GeofenceManager.addGeofencesWithListener(map, null);
            }

            int statusId;
            if (changeType == 2) {
                statusId = R.string.INTERFACE_STATUS_LOCATION_UPDATED;
            } else if (changeType == 3) {
                statusId = R.string.INTERFACE_STATUS_LOCATION_ADDED;
            } else if (changeType == 4) {
                statusId = R.string.INTERFACE_STATUS_LOCATION_DELETED;
            } else {
                statusId = 0;
            }
            // An update shows a fixed message. Add and delete messages are format strings filled
            // with the title, or with an empty string when the title is null.
            if (changeType != 3 && changeType != 4) {
                UndoToastView.showResId(statusId);
            } else {
                UndoToastView.showText(String.format(RTMApplication.instance.getString(statusId),
                        title != null ? title : ""));
            }
        }
        // With an activity attached, it receives the saved place's id under "sID" when
        // finishResult is set and a save happened, and null otherwise. The form closes in every
        // case.
        if (this.getActivity2() != null)
            if (finishResult && newLocation != null) {
                Intent resultIntent =  new Intent();
                resultIntent.putExtras(AppUtils.makeBundle("sID", newLocation.id));
                this.getActivity2().handleIntent(resultIntent);
            } else {
                this.getActivity2().handleIntent(null);
            }
        this.closeForm();
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        // Writes the current form under the keys the constructor reads from its second bundle. The
        // coordinates written are the original ones, not the edited ones.
        if (nameField != null) {
            bundle.putString("name", nameField.getText().toString().trim());
        }
        if (sortOrderField != null && sortOrderField.getCurrentValue() != null) {
            bundle.putString("sortOrder", sortOrderField.getCurrentValue().getKey());
        }
        if (addressCell != null) {
            bundle.putString("locationName", addressCell.getTextOnlyValue());
        }

        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
    }

    @Override
    public boolean isListEditor() {
        return true;
    }

    @Override
    public void onContentReady(RTMViewGroup group) {
        // A short form shows only the name field and a hint. The address, sort order and star rows
        // appear only for an existing place, so new places have no address cell.
        this.addNameField((RTMLinearLayout) group, this.name);
        if (this.shortForm) {
            this.addInfoText((RTMLinearLayout) group, R.string.LOCATIONS_GIVE_NAME);
        } else {
            if (!this.creating) {
                ViewGroup addressRow = this.addIconRow(group, R.drawable.ico_edit_location, -1);
                RTMOverlayController rtmOverlayController = this.getOverlayController();
                Intent addressIntent = new Intent(rtmOverlayController, RTMEditControllerActivity.class);
                addressIntent.putExtra("initClass", AddLocationController.class);
                addressIntent.putExtra("initBundle", AppUtils.makeBundle("value", "editAddress"));
                addressIntent.putExtra("sID", 1230);

                RTMOverlayController rtmOverlayController2 = this.getOverlayController();
                FormCell addressField = new FormCell(this.context, addressIntent, rtmOverlayController2);

                addressField.setMinimumHeight(ROW_HEIGHT);
                addressRow.addView(addressField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                this.addressCell = addressField;
                this.addressCell.setNoValueString(this.context.getString(R.string.LOCATIONS_NO_ADDRESS));
                this.addressCell.setTextOnlyValue(this.address);
                this.addSeparator((RTMLinearLayout) group);
                this.addSortOrderRow((RTMLinearLayout) group);
                this.addStarRow((RTMLinearLayout) group);
            }
        }

        // disabled is set only for existing places, and those always get the address cell above,
        // so addressCell is non-null here.
        if (this.disabled) {
            View nameView = this.nameField;
            boolean enabled = !this.disabled;
            nameView.setEnabled(enabled);
            this.addressCell.setEnabled(enabled);
        }
    }

    @Override
    public boolean hasUnsavedChanges() {
        boolean changed = true;
        double originalLongitude = this.longitude;
        double originalLatitude = this.latitude;
        Place loc = this.location;
        // A deleted existing place always counts as changed. The edited fields take the original
        // name and coordinates, the stored sort order and the current address, so the save mostly
        // rewrites the place with its deletion date.
        if (!this.creating && loc.dateDeleted != null) {
            this.editedName = this.name;
            this.editedSortOrder = loc.sortingSchemeId;
            this.editedAddress = this.addressCell.getTextOnlyValue();
            this.editedLatitude = originalLatitude;
            this.editedLongitude = originalLongitude;
            return true;
        }
        this.editedName = this.nameField.getText().toString().trim();
        this.editedSortOrder = this.getSortOrder();
        if (this.addressCell != null) {
            this.editedAddress = this.addressCell.getTextOnlyValue();
        }

        // hasChanged now holds the current star state; comparing it with starred detects a toggled
        // star.
        this.hasChanged = this.isStarred();
        // A new place always counts as changed. An existing one counts as unchanged only when
        // name, address (null counts as unchanged), coordinates, sort order and star all match.
        // For example, toggling only the star makes it changed.
        if (!this.creating && this.editedName.equals(loc.name)) {
            if ((this.editedAddress == null || this.editedAddress.equals(this.address))
                    && this.editedLatitude == originalLatitude && this.editedLongitude == originalLongitude
                    && this.editedSortOrder.equals(loc.sortingSchemeId) && this.hasChanged == this.starred) {
                changed = false;
            }
        }
        return changed;
    }

    @Override
    public String getBackTitle() {
        // The back and save actions of this form are both labelled with delete strings.
        return RTMApplication.instance.getString(R.string.ACTION_PROMPT_LOCATION_DELETE);
    }

    @Override
    public String getSaveTitle() {
        return RTMApplication.instance.getString(R.string.LOCATIONS_DELETE);
    }
}
