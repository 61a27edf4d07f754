/*
 * Receives clustering progress as completed stages out of total merges.
 */
package Utils;

public interface ClusterProgresCB {
 
    public void ProgressUpdate(int currentStage, int totalStages);
}
