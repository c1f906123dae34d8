/*
 * Fetches the quiz catalogue each time the view is created, fills a fragment-owned list, and shows
 * it through an inner adapter that reads that list directly. The request goes through ApiClient
 * with the "quiz.php" path; the body is cast to a String and parsed as a JSON array, each object
 * becoming a HealthQuizChildModel. A tap on a row starts HealthQuizQuestionActivity with the
 * quiz's id, description and logo as extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.HealthQuizQuestionActivity;
import apps.driefcase.com.model.HealthQuizChildModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The health quizzes on offer, one row each with its title and number of questions; a tap opens
 * the quiz in HealthQuizQuestionActivity. The list is fetched from "quiz.php" as a JSON array of
 * {id, title, logo, questions, description}.
 */
public class HealthQuizFragment extends Fragment {

    /**
     * Written by the network callback and read by QuizAdapter; cleared and refilled on each
     * successful load.
     */
    private final ArrayList<HealthQuizChildModel> quizzes = new ArrayList<>();
    private RecyclerView quizList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_quiz, container, false);
        quizList = view.findViewById(R.id.rvHealthQuizzes);
        quizList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is attached before the load starts, so the list is empty until the response
        // arrives.
        quizList.setAdapter(new QuizAdapter());
        loadQuizzes();
        return view;
    }

    private void loadQuizzes() {
        Call<Object> call = ApiClient.getInstance().getApiService("").fetch("quiz.php");
        // The call runs asynchronously; Retrofit on Android delivers the callback on the main
        // thread, which is where it touches the list and adapter.
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                AppLogger.log("HealthQuizFragment", "quizzes response: " + response.body());
                // An HTTP error or an empty body leaves the current rows as they are, without
                // logging beyond the line above.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                try {
                    // The body must be a String holding a JSON array; any other type fails the
                    // cast, and malformed JSON fails the parse, both ending in the catch below
                    // with only a log entry.
                    JSONArray array = new JSONArray((String) response.body());
                    // Cleared only after the whole array has parsed, so a body that fails to parse
                    // keeps the old rows.
                    quizzes.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        HealthQuizChildModel quiz = new HealthQuizChildModel();
                        // optString yields an empty string for a missing key, so absent fields
                        // become empty text rather than errors.
                        quiz.setQuizId(object.optString("id"));
                        quiz.setQuizTitle(object.optString("title"));
                        quiz.setQuizLogo(object.optString("logo"));
                        quiz.setQuizQuestionCount(object.optString("questions"));
                        quiz.setQuizDescription(object.optString("description"));
                        quizzes.add(quiz);
                    }
                    quizList.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    AppLogger.log("HealthQuizFragment", "Exception: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                AppLogger.log("HealthQuizFragment", "quizzes failed: " + t.getMessage());
            }
        });
    }

    private class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.QuizHolder> {

        class QuizHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView count;

            QuizHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tvQuizTitle);
                count = itemView.findViewById(R.id.tvQuizQuestionCount);
            }
        }

        @NonNull
        @Override
        public QuizHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new QuizHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.health_quiz_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull QuizHolder holder, int position) {
            HealthQuizChildModel quiz = quizzes.get(position);
            // The title may carry HTML markup, rendered by Html.fromHtml; the question count is
            // shown as the raw string.
            holder.title.setText(Html.fromHtml(quiz.getQuizTitle()));
            holder.count.setText(quiz.getQuizQuestionCount());
            holder.itemView.setOnClickListener(v -> {
                // The context comes from the tapped view, so no fragment reference is needed at
                // click time.
                Context context = v.getContext();
                Intent intent = new Intent(context, HealthQuizQuestionActivity.class);
                intent.putExtra("quizId", quiz.getQuizId());
                intent.putExtra("quizDescription", quiz.getQuizDescription());
                intent.putExtra("quizLogo", quiz.getQuizLogo());
                context.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return quizzes.size();
        }
    }
}
