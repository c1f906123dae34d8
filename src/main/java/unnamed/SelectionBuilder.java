/*
 * Builds a MappedTrackSelections snapshot that records, for each track of each track group, its
 * support value and whether a selection covers it. buildFromSelections wraps each per-renderer
 * selection into a zero- or one-element list and passes the result to buildFromLists.
 * buildFromLists walks renderers, then their groups, then tracks. Groups not mapped to any
 * renderer are appended last with zero support and nothing selected. fitToAspect is independent:
 * it scales a video size to fit a viewport.
 */
package unnamed;

import android.graphics.Point;

import java.util.Arrays;
import java.util.List;

public abstract class SelectionBuilder {
    public static MappedTrackSelections buildFromSelections(TrackInfoHolder.MappedTrackInfo mappedTrackInfo, TrackSelection[] trackSelections) {
        List[] selectionLists = new List[trackSelections.length];

        // Convert selections to list form
        for (int i = 0; i < trackSelections.length; i++) {
            TrackSelection selection = trackSelections[i];
            // A null entry becomes an empty list, so buildFromLists sees that renderer as having
            // no selection.
            selectionLists[i] = (selection != null) ? ImmutableList.of(selection) : ImmutableList.of();
        }

        return buildFromLists(mappedTrackInfo, selectionLists);
    }

    /**
     * selectionLists is indexed by renderer and needs a non-null list for every renderer index
     * below getRendererCount().
     */
    public static MappedTrackSelections buildFromLists(TrackInfoHolder.MappedTrackInfo mappedTrackInfo, List[] selectionLists) {
        ImmutableList.Builder builder = new ImmutableList.Builder();

        // Process each renderer
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            List list = selectionLists[i];

            // Process each track group
            for (int j = 0; j < trackGroups.length; j++) {
                TrackGroup trackGroup = trackGroups.get(j);
                boolean adaptiveSupport = mappedTrackInfo.getAdaptiveSupport(i, j, false) != 0;
                int[] trackSupport = new int[trackGroup.length];
                boolean[] selectionStatus = new boolean[trackGroup.length];

                // Process tracks in the group
                for (int k = 0; k < trackGroup.length; k++) {
                    trackSupport[k] = mappedTrackInfo.getTrackSupport(i, j, k);
                    boolean isSelected = false;

                    for (int l = 0; l < list.size(); l++) {
                        TrackSelection selection = (TrackSelection) list.get(l);
                        // The scan stops at the first selection in that renderer's list whose
                        // group equals this one and which contains index k.
                        if (selection.getTrackGroup().equals(trackGroup) && selection.indexOf(k) != -1) {
                            isSelected = true;
                            break;
                        }
                    }
                    selectionStatus[k] = isSelected;
                }

                builder.add(new MappedTrackSelections.TrackGroupState(trackGroup, adaptiveSupport, trackSupport, selectionStatus));
            }
        }

        // Process unallocated groups
        TrackGroupArray unallocatedGroups = mappedTrackInfo.getUnmappedTrackGroups();
        for (int m = 0; m < unallocatedGroups.length; m++) {
            TrackGroup trackGroup = unallocatedGroups.get(m);
            int[] trackSupport = new int[trackGroup.length];
            Arrays.fill(trackSupport, 0);
            boolean[] selectionStatus = new boolean[trackGroup.length];
            builder.add(new MappedTrackSelections.TrackGroupState(trackGroup, false, trackSupport, selectionStatus));
        }

        return new MappedTrackSelections(builder.build());
    }

    // Fits the video size into the viewport; the viewport's sides are swapped when rotation
    // is allowed and the two orientations differ.
    public static Point fitToAspect(boolean allowRotation, int viewportWidth, int viewportHeight, int videoWidth, int videoHeight) {
        int height;
        int width;
        if (!allowRotation || (videoWidth > videoHeight) == (viewportWidth > viewportHeight)) {
            height = viewportHeight;
            width = viewportWidth;
        } else {
            width = viewportHeight;
            height = viewportWidth;
        }
        // Cross-multiplying compares aspect ratios without division. If the video is at least as
        // wide as the box, width fills and height is scaled; otherwise height fills. Example: box
        // 1000x500, video 400x300: 200000 < 300000, so the result is (BinarySearch.divide(200000,
        // 300), 500).
        return videoWidth * height >= videoHeight * width
                ? new Point(width, BinarySearch.divide(videoHeight * width, videoWidth))
                : new Point(BinarySearch.divide(videoWidth * height, videoHeight), height);
    }
}
