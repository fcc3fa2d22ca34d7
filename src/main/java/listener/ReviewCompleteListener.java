package listener;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * Ends the review request of SupportActivity: a successful request launches the review flow over
 * the activity; a failed one ends there.
 */
public class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {

    public final Activity activity;
    public final ReviewManager reviewManager;

    public ReviewCompleteListener(Activity activity, ReviewManager reviewManager) {
        this.activity = activity;
        this.reviewManager = reviewManager;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewManager.launchReviewFlow(activity, task.getResult());
        }
    }
}
