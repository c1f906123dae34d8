/*
 * Room access to step_counts: hourly rows are inserted, read while not yet uploaded, flagged as
 * uploaded, and later purged by start time.
 */
package unnamed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import apps.driefcase.com.model.StepCountEntity;

import java.util.List;

/**
 * The step_counts table: hourly step counts waiting for upload, and the ones already sent.
 */
@Dao
public interface StepCountDao {

    /**
     * A row whose key clashes with a stored one is dropped, so the first count for that key is
     * kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(StepCountEntity stepCount);

    /**
     * Only uploaded rows older than the cutoff go; pending rows are kept whatever their age.
     */
    @Query("DELETE FROM step_counts WHERE isUploaded = 1 AND startDateTime < :cutoffDateTime")
    void deleteUploadedBefore(long cutoffDateTime);

    @Query("SELECT * FROM step_counts WHERE isUploaded = 0")
    List<StepCountEntity> getPendingUploads();

    /**
     * Flags every row, not just those returned by getPendingUploads.
     */
    @Query("UPDATE step_counts SET isUploaded = 1")
    void markAllUploaded();

    @Query("SELECT * FROM step_counts WHERE startDateTime = :startDateTime LIMIT 1")
    StepCountEntity getByStartDateTime(String startDateTime);
}
