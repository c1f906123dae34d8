/*
 * Runs one health quiz screen. It fetches a quiz by the id passed in the launching intent, shows
 * one question at a time with up to four options, colours the correct and the picked option, and
 * ends on a score view that can link to a related blog. loadQuiz parses the JSON reply into the
 * questions and answers lists, which are joined through the question id. The Next, Prev and option
 * handlers then share currentQuestion (1-based), answered, answeredQuestions, pickedOptions and
 * totalCorrectAnswers. A pick must be made before Next will advance, and returning to an answered
 * question replays its colours without adding to the score again.
 */
package apps.driefcase.com.activity

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import apps.driefcase.com.DriefCaseApplication
import apps.driefcase.com.R
import apps.driefcase.com.customview.CircleLeftArrow
import apps.driefcase.com.customview.CircleRightArrow
import apps.driefcase.com.customview.RoundRectCornerImageView
import apps.driefcase.com.model.HealthQuizAnswersDataModel
import apps.driefcase.com.model.HealthQuizQuestionsDataModel

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.AlertHelper
import unnamed.ApiClient
import unnamed.AppConstants
import unnamed.AppLogger
import unnamed.BlogDetailFragment
import unnamed.HealthQuizFragment
import unnamed.LoadingDialog
import unnamed.NetworkUtils

/**
 * The click handlers are member functions that also take the activity and some views as
 * parameters. They act on the passed activity, and every listener set up in onCreate passes this
 * same instance, so fields read through that parameter are this screen's own state.
 */
class HealthQuizQuestionActivity : AppBaseActivity() {

    private var blogTitle: TextView? = null
    private var blogLogo: RoundRectCornerImageView? = null
    private var nextArrow: CircleRightArrow? = null
    private var prevArrow: CircleLeftArrow? = null
    /**
     * Filled from intent extras in onCreate; getStringExtra gives null when an extra is absent, so
     * these can be null despite the empty-string defaults.
     */
    private var quizId: String? = ""
    private var quizDescription: String? = ""
    private var quizLogo: String? = ""
    /**
     * Questions in the order the server sent them; position i holds question number i + 1, which
     * is why lookups use currentQuestion - 1.
     */
    private var questions = ArrayList<HealthQuizQuestionsDataModel>()
    /**
     * A flat list of answers for all questions; an answer belongs to a question when its
     * questionId equals that question's id, and its order string "1" to "4" picks the option view
     * it fills.
     */
    private var answers = ArrayList<HealthQuizAnswersDataModel>()
    /**
     * 1-based number of the question on screen; it starts at 1 so the first question shows before
     * any navigation.
     */
    private var currentQuestion = 1
    /**
     * Kept as a Float so the score division in onNextClicked yields a fraction; it stays 1 until a
     * reply with a questions array replaces it.
     */
    private var totalQuestions = 1f
    /**
     * Taken from the question_id of the first answer in the reply, not from the first question,
     * and used to fill the first screen's options and image.
     */
    private var firstQuestionId = ""
    /**
     * True once the shown question has a pick, or when it is shown again after being answered;
     * onNextClicked refuses to move on while it is false.
     */
    private var answered = false
    /**
     * Question numbers that received a pick; Next and Prev search it to decide whether to lock the
     * options and replay the feedback for the question they land on.
     */
    private var answeredQuestions = ArrayList<Int>()
    /**
     * Maps a 1-based question number to the option (1 to 4) picked for it.
     */
    private var pickedOptions = HashMap<Int, Int>()
    /**
     * Float count of correct picks, raised only by a showFeedback call with isClicked true and
     * divided by totalQuestions for the result percentage.
     */
    private var totalCorrectAnswers = 0f

    private var optionOneView: TextView? = null
    private var optionTwoView: TextView? = null
    private var optionThreeView: TextView? = null
    private var optionFourView: TextView? = null
    private var questionImage: ImageView? = null
    private var questionCountView: TextView? = null
    private var questionTextView: TextView? = null
    private var questionTitle: TextView? = null
    private var questionsScroll: ScrollView? = null
    private var resultScroll: ScrollView? = null
    private var correctAnswersView: TextView? = null
    private var nailedItView: TextView? = null
    private var readBlogButton: Button? = null
    private var relatedBlogView: CardView? = null
    /**
     * Set from the complete.url field of the reply and handed to the blog fragment as the BlogUrl
     * argument.
     */
    private var blogUrl = ""
    private var analytics : FirebaseAnalytics? = null
    private var cleverTap: CleverTapAPI? = null
    /**
     * Views are looked up once here. The option views are kept both as fields and as non-null
     * locals that are passed to the handlers. Listeners are attached in this same call after
     * loadQuiz starts the request, so they are in place before the enqueued reply is delivered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConstants.applyAppLocale(this)
        setContentView(R.layout.health_quiz_question)

        DriefCaseApplication.setHostContext(this)

        val rootView = findViewById<ViewGroup>(R.id.parent)!!
        AppConstants.applyFontRecursively(rootView)
        analytics = FirebaseAnalytics.getInstance(this)
        cleverTap = CleverTapAPI.getDefaultInstance(this)
        blogTitle = findViewById(R.id.quizBlogTitle)
        blogLogo = findViewById(R.id.quizBlogLogo)
        val backButton = findViewById<ImageView>(R.id.backHealthQuizQuestion)!!
        val nextArrowView = findViewById<CircleRightArrow>(R.id.quizNextQuestion)!!
        val prevArrowView = findViewById<CircleLeftArrow>(R.id.quizPrevQuestion)!!
        nextArrow = nextArrowView
        prevArrow = prevArrowView
        questionImage = findViewById(R.id.quizQuestionLogo)
        questionTitle = findViewById(R.id.quizQuestionTitle)
        questionCountView = findViewById(R.id.quizQuestionCount)
        questionTextView = findViewById(R.id.quizQuestion)
        val optionOne = findViewById<TextView>(R.id.quizQuestionOptionOne)!!
        val optionTwo = findViewById<TextView>(R.id.quizQuestionOptionTwo)!!
        val optionThree = findViewById<TextView>(R.id.quizQuestionOptionThree)!!
        val optionFour = findViewById<TextView>(R.id.quizQuestionOptionFour)!!
        optionOneView = optionOne
        optionTwoView = optionTwo
        optionThreeView = optionThree
        optionFourView = optionFour
        // This local TextView shadows the quizDescription field, so the field is written and read
        // through this.quizDescription on the next lines.
        val quizDescription = findViewById<TextView>(R.id.quizDescription)!!
        val selectOptionError = findViewById<TextView>(R.id.selectOptionError)!!
        questionsScroll = findViewById(R.id.svQuizQuestions)
        resultScroll = findViewById(R.id.svQuizResult)
        correctAnswersView = findViewById(R.id.quizCorrectAnsCount)
        nailedItView = findViewById(R.id.quizNailedIt)
        val attemptAnotherQuizBtn = findViewById<TextView>(R.id.attemptAnotherQuiz)!!
        readBlogButton=findViewById(R.id.btnReadBlog)
        readBlogButton?.setOnClickListener { onReadBlogClicked(this@HealthQuizQuestionActivity,it) }
        relatedBlogView = findViewById(R.id.quizRelatedBlogView)
        // The three extras come from the intent that started this activity; a missing quizId still
        // produces a request, with null in the path.
        quizId = intent.getStringExtra("quizId")
        this.quizDescription = intent.getStringExtra("quizDescription")
        quizDescription.text = Html.fromHtml(this.quizDescription)
        quizLogo = intent.getStringExtra("quizLogo")
        loadQuiz(quizId)
        backButton.setOnClickListener {
            // Leaves the quiz only when the result view exists and is hidden; in any other state
            // the button brings the question view back.
            if (resultScroll != null && resultScroll!!.visibility == View.GONE) {
                // Opens AppNavigationActivity with the DontShowReview extra set to true and
                // finishes this screen.
                var intent = Intent(this@HealthQuizQuestionActivity,  AppNavigationActivity::class.java).putExtra("DontShowReview", true)
                if (DriefCaseApplication.useAppNavigation())
                     intent = Intent(this@HealthQuizQuestionActivity,  AppNavigationActivity::class.java).putExtra("DontShowReview", true)
                startActivity(intent)
                finish()
            } else {
                // Coming back from the result leaves answered set and the options disabled, so the
                // next Next press goes straight back to the result without a new pick.
                resultScroll?.visibility = View.GONE
                questionsScroll?.visibility = View.VISIBLE
                answered = true
                disableOptions()
            }
        }
        attemptAnotherQuizBtn.setOnClickListener { onAttemptAnotherQuizClicked(this@HealthQuizQuestionActivity,it) }
        // Next button logic
        nextArrow?.setOnClickListener {
            onNextClicked(
                this,
                optionThree,
                optionFour,
                selectOptionError,
                optionOne,
                optionTwo,
                prevArrowView,
                it
            )
        }

// Previous button logic
        prevArrow?.setOnClickListener {
            onPrevClicked(
                optionThree,
                optionFour,
                this,
                selectOptionError,
                optionOne,
                optionTwo,
                prevArrowView,
                nextArrowView,
                it
            )
        }

// Option selection logic
        optionOne.setOnClickListener { onOptionOneClicked(this@HealthQuizQuestionActivity,selectOptionError,it) }

        optionTwo.setOnClickListener { onOptionTwoClicked(this@HealthQuizQuestionActivity,selectOptionError,it) }

        optionThree.setOnClickListener { onOptionThreeClicked(this@HealthQuizQuestionActivity,selectOptionError,it) }

        optionFour.setOnClickListener { onOptionFourClicked(this@HealthQuizQuestionActivity,selectOptionError,it) }

    }

    /**
     * Requests the quiz, then fills questions, answers, the first question's view, the result card
     * and the first image from a single JSON reply. The JSON keys title, questions, answers and
     * complete are each handled only when present, so a reply without one of them leaves the
     * matching views as they were.
     */
    private fun loadQuiz(quizId: String?) {
        val retrofit = ApiClient.getInstance()
        val service = retrofit.getApiService("")
        // With quizId "42" the path is quiz.php?id=42; a null quizId is interpolated by Kotlin as
        // the text null.
        val path = "quiz.php?id=$quizId"

        val call = service.fetch(path)

        // The call object is built first but only enqueued when the network check passes;
        // otherwise the alert is shown and nothing is requested.
        if (NetworkUtils.isNetworkAvailable()) {
            LoadingDialog.getInstance().show()

            call.enqueue(object : Callback<Any?> {
                // The loading dialog is dismissed first, so it is closed whether the response
                // succeeds, fails to parse or is unsuccessful.
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    LoadingDialog.getInstance().dismiss()
                    AppLogger.log("HealthQuizQuestionActivity", "getHealthQuizQuestionsAnswers response: " + response.body())

                    // An unsuccessful HTTP status falls through with no alert and no view changes
                    // beyond the dismissed dialog and the log line.
                    if (response.isSuccessful) {
                        try {
                            // The body is cast to String before parsing; a body of any other type
                            // throws here, and the catch below logs it and skips every later step.
                            val jsonResponse = JSONObject(response.body() as String)

                            if (jsonResponse.has("title")) {
                                questionTitle?.text = Html.fromHtml(jsonResponse.getString("title"))
                            }

                            if (jsonResponse.has("questions")) {
                                val questionsArray = jsonResponse.getJSONArray("questions")
                                // The question count comes from the array length, so the counter,
                                // the last-question check and the score percentage all follow the
                                // number of questions the server sent.
                                totalQuestions = questionsArray.length().toFloat()

                                // currentQuestion is still 1 here, so the previous arrow is hidden
                                // only for a one-question quiz; for longer quizzes its visibility
                                // is left as the layout sets it.
                                if (currentQuestion == totalQuestions.toInt()) {
                                    prevArrow?.visibility = View.GONE
                                }

                                for (i in 0 until questionsArray.length()) {
                                    val question = HealthQuizQuestionsDataModel()
                                    val questionObj = questionsArray.getJSONObject(i)

                                    if (questionObj.has("id")) question.id = questionObj.getString("id")
                                    if (questionObj.has("question")) question.question = questionObj.getString("question")
                                    if (questionObj.has("image")) question.image = questionObj.getString("image")
                                    if (questionObj.has("hint")) question.hint = questionObj.getString("hint")

                                    // Inserting at index i keeps the list in server order, since i
                                    // runs from 0 upward on a list that starts empty.
                                    questions.add(i, question)
                                }

                                // For a ten-question quiz the counter reads #1/10.
                                val number = "#1/${totalQuestions.toInt()}"
                                questionCountView?.text = number
                                // With an empty questions array, questions[0] throws and the catch
                                // skips the answers, the result card and the image below.
                                questionTextView?.text = Html.fromHtml(questions[0].question)
                            }

                            if (jsonResponse.has("answers")) {
                                val answersArr = jsonResponse.getJSONArray("answers")
                                for (i in 0 until answersArr.length()) {
                                    val answer = HealthQuizAnswersDataModel()
                                    val answerObj = answersArr.getJSONObject(i)

                                    if (answerObj.has("id")) answer.id = answerObj.getString("id")
                                    if (answerObj.has("question_id")) {
                                        answer.questionId = answerObj.getString("question_id")
                                        // Only the first answer in the reply sets firstQuestionId,
                                        // so the first screen shows the options of whichever
                                        // question that answer belongs to.
                                        if (i == 0) {
                                            firstQuestionId = answerObj.getString("question_id")
                                        }
                                    }
                                    if (answerObj.has("image")) answer.image = answerObj.getString("image")
                                    if (answerObj.has("answer")) answer.answer = answerObj.getString("answer")
                                    if (answerObj.has("correct")) answer.correct = answerObj.getString("correct")
                                    if (answerObj.has("order")) answer.order = answerObj.getString("order")

                                    answers.add(i, answer)
                                }

                                // Fills the option views from the answers of the first question;
                                // an order other than "1" to "4" fills nothing.
                                for (i in answers.indices) {
                                    if (answers[i].questionId == firstQuestionId) {
                                        when (answers[i].order) {
                                            "1" -> optionOneView?.text = Html.fromHtml(answers[i].answer)
                                            "2" -> optionTwoView?.text = Html.fromHtml(answers[i].answer)
                                            "3" -> optionThreeView?.text = Html.fromHtml(answers[i].answer)
                                            "4" -> optionFourView?.text = Html.fromHtml(answers[i].answer)
                                        }
                                    }
                                }

                                // Options three and four are hidden when their text compares equal
                                // to the empty string, so a question with two answers shows two
                                // options.
                                if (optionThreeView?.text == "") {
                                    optionThreeView?.visibility = View.GONE
                                } else {
                                    optionThreeView?.visibility = View.VISIBLE
                                }

                                // The elvis operator binds tighter than ==, so this compares the
                                // text (or null) with the empty string, the same test as for
                                // option three.
                                if (optionFourView?.text ?: null == "") {
                                    optionFourView?.visibility = View.GONE
                                } else {
                                    optionFourView?.visibility = View.VISIBLE
                                }
                            }

                            if (jsonResponse.has("complete")) {
                                val complete = jsonResponse.getJSONObject("complete")
                                if (complete.has("title")) blogTitle?.text = Html.fromHtml(complete.getString("title"))
                                // Glide loads the result card image into the blog logo view; the
                                // load runs only when that view was found.
                                if (complete.has("image")) {
                                    blogLogo?.let { imageView ->
                                        Glide.with(this@HealthQuizQuestionActivity)
                                            .load(complete.getString("image"))
                                            .apply(RequestOptions())
                                            .into(imageView)
                                    }
                                }

                                // The related blog card is hidden when complete has no url or an
                                // empty url; a non-empty url leaves the card as the layout shows
                                // it.
                                if (complete.has("url")) {
                                    blogUrl=complete.getString("url")
                                    if(blogUrl.isEmpty()){
                                        relatedBlogView?.visibility=View.GONE
                                    }

                                }else{
                                    relatedBlogView?.visibility=View.GONE
                                }
                            }

                            // Loads the image of the question whose id matches firstQuestionId,
                            // falling back to the quiz logo from the intent when that question's
                            // image is an empty string.
                            for (i in questions.indices) {
                                if (questions[i].id == firstQuestionId) {
                                    if (questions[i].image != "") {
                                        questionImage?.let {
                                            Glide.with(this@HealthQuizQuestionActivity)
                                                .load(questions[i].image)
                                                .apply(RequestOptions())
                                                .into(it)
                                        }
                                    } else {
                                        questionImage?.let {
                                            Glide.with(this@HealthQuizQuestionActivity)
                                                .load(quizLogo)
                                                .apply(RequestOptions())
                                                .into(it)
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception in parsing or rendering ends the remaining steps, and
                            // views already updated keep their new content.
                            AppLogger.log("Exception", "Error: " + e.message)
                        }
                    }
                }

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    LoadingDialog.getInstance().dismiss()
                    // A transport failure shows the network error alert after the dialog is
                    // dismissed; the screen stays without questions.
                    AlertHelper.getInstance().showAlert(this@HealthQuizQuestionActivity, resources.getString(R.string.alert_network_error))
                }
            })
        } else {
            AlertHelper.getInstance().showAlert(this@HealthQuizQuestionActivity, resources.getString(R.string.alert_network_error))
        }
    }
    /**
     * Logs the read-blog event to both analytics services, then passes a BlogDetailFragment with
     * the BlogUrl argument to replaceFragment on AppNavigationActivity.getInstance() and finishes
     * this activity.
     */
    private fun onReadBlogClicked(activity: HealthQuizQuestionActivity, v: View) {
        activity.analytics?.logEvent("hq_detail_result_read_blog_clicked", Bundle())
        activity.cleverTap?.pushEvent("Health Quiz Detail Result Read Blog Clicked")
        val blogArgs = Bundle()
        blogArgs.putString("BlogUrl", activity.blogUrl)

        val blogDetailFragment: Fragment = BlogDetailFragment()
        blogDetailFragment.arguments = blogArgs

        AppNavigationActivity.getInstance().replaceFragment(blogDetailFragment)
        activity.finish()
    }

    /**
     * Logs the event, passes a new HealthQuizFragment to replaceFragment on
     * AppNavigationActivity.getInstance() and finishes this activity.
     */
    private fun onAttemptAnotherQuizClicked(activity: HealthQuizQuestionActivity, v: View) {
        activity.analytics?.logEvent("hq_detail_attempt_another_quiz_clicked", Bundle())
        activity.cleverTap?.pushEvent("Health Quiz Detail Result Attempt Another Quiz Clicked")
        AppNavigationActivity.getInstance().replaceFragment(
            HealthQuizFragment()
        )
        activity.finish()
    }

    /**
     * Each option handler records the pick and then shows feedback with isClicked true.
     * resetOptionColors must run before the feedback call, since the feedback decides correctness
     * by checking whether the picked option's background is still the default colour.
     */
    private fun onOptionFourClicked(activity: HealthQuizQuestionActivity, selectOptionError: TextView?, it: View?) {
        activity.answered = true
        selectOptionError?.visibility = View.GONE
        activity.answeredQuestions.add(activity.currentQuestion)
        activity.resetOptionColors()
        activity.disableOptions()
        // Stored under the current question number so showPickedFeedback can repeat the same
        // colours when the user returns to this question.
        activity.pickedOptions[activity.currentQuestion] = 4
        activity.showFeedbackOptionFour(true)
    }

    /**
     * Same steps as the other option handlers; here disableOptions runs before the question is
     * recorded, which does not change the outcome because neither step reads the other's result.
     */
    private fun onOptionThreeClicked(activity: HealthQuizQuestionActivity, selectOptionError: TextView?, it: View?) {
        activity.answered = true
        selectOptionError?.visibility = View.GONE
        activity.disableOptions()
        activity.answeredQuestions.add(activity.currentQuestion)
        activity.resetOptionColors()
        activity.pickedOptions[activity.currentQuestion] = 3
        activity.showFeedbackOptionThree(true)
    }

    private fun onOptionTwoClicked(activity: HealthQuizQuestionActivity, selectOptionError: TextView?, it: View?) {
        activity.answered = true
        selectOptionError?.visibility = View.GONE
        activity.answeredQuestions.add(activity.currentQuestion)
        activity.resetOptionColors()
        activity.disableOptions()
        activity.pickedOptions[activity.currentQuestion] = 2
        activity.showFeedbackOptionTwo(true)
    }

    private fun onOptionOneClicked(activity: HealthQuizQuestionActivity, selectOptionError: TextView?, it: View?) {
        activity.answered = true
        selectOptionError?.visibility = View.GONE
        activity.answeredQuestions.add(activity.currentQuestion)
        activity.resetOptionColors()
        activity.disableOptions()
        activity.pickedOptions[activity.currentQuestion] = 1
        activity.showFeedbackOptionOne(true)
    }

    /**
     * Advances to the next question when the shown one has a pick, or shows the result after the
     * last one. Rendering a question sets the counter, the text, the image with the quiz logo as
     * fallback, and the option texts from the matching answers. It then locks the options and
     * replays the feedback if that question was answered before.
     */
    private fun onNextClicked(activity: HealthQuizQuestionActivity, optionThree: TextView, optionFour: TextView, selectOptionError: TextView?, optionOneView: TextView, optionTwoView: TextView, prevArrow: CircleLeftArrow?, v: View?) {
        // Both analytics events are logged on every press, even when no pick was made and the
        // error text is shown instead.
        try {
            activity.analytics?.logEvent("hq_detail_caret_right_button_clicked", Bundle())
            activity.cleverTap?.pushEvent("Health Quiz Detail Caret Right Button Clicked")
            if (activity.answered) {
                // Options three and four are cleared because they are filled only when the next
                // question has answers of order 3 or 4; options one and two are simply overwritten
                // by the loop below.
                optionThree.text = ""
                optionFour.text = ""
                selectOptionError?.visibility = View.GONE
                activity.answered = false
                optionOneView.isEnabled = true
                optionTwoView.isEnabled = true
                optionThree.isEnabled = true
                optionFour.isEnabled = true

                // Moves forward while currentQuestion is below the total, so with 10 questions
                // Next from question 9 shows question 10 and Next from question 10 takes the
                // result branch.
                if (activity.currentQuestion < activity.totalQuestions) {
                    activity.resetOptionColors()
                    activity.currentQuestion++

                    if (activity.currentQuestion <= activity.totalQuestions) {
                        val number = "#" + activity.currentQuestion + "/" + activity.totalQuestions.toInt()
                        activity.questionCountView?.text = number
                        activity.questionTextView?.text = Html.fromHtml(
                            activity.questions[activity.currentQuestion - 1].question
                        )
                        // An image equal to the empty string falls back to the quiz logo passed in
                        // the intent.
                        if (activity.questions[activity.currentQuestion - 1].image == "") {
                            activity.questionImage?.let {
                                Glide.with(activity)
                                    .load(activity.quizLogo)
                                    .apply(RequestOptions())
                                    .into(it)
                            }
                        } else {
                            activity.questionImage?.let {
                                Glide.with(activity)
                                    .load(activity.questions[activity.currentQuestion - 1].image)
                                    .apply(RequestOptions())
                                    .into(it)
                            }
                        }

                        // Fills each option whose order matches and makes options three and four
                        // visible when they get text.
                        for (i in 0 until activity.answers.size) {
                            if (activity.answers[i].questionId == activity.questions[activity.currentQuestion - 1].id) {
                                when (activity.answers[i].order) {
                                    "1" -> optionOneView.text = Html.fromHtml(activity.answers[i].answer)
                                    "2" -> optionTwoView.text = Html.fromHtml(activity.answers[i].answer)
                                    "3" -> {
                                        optionThree.text = Html.fromHtml(activity.answers[i].answer)
                                        optionThree.visibility = View.VISIBLE
                                    }
                                    "4" -> {
                                        optionFour.text = Html.fromHtml(activity.answers[i].answer)
                                        optionFour.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }

                        // Hides options three and four when no answer refilled them after the
                        // clearing above.
                        if (optionThree.text == "") {
                            optionThree.visibility = View.GONE
                        }
                        if (optionFour.text == "") {
                            optionFour.visibility = View.GONE
                        }
                        // Once past the first question, the previous arrow is made visible.
                        if (activity.currentQuestion != 1 && activity.currentQuestion <= activity.totalQuestions) {
                            prevArrow?.visibility = View.VISIBLE
                        }
                    }

                    // If the new question number is in answeredQuestions, the options are
                    // disabled, the stored pick is replayed with isClicked false so the score is
                    // not raised, and answered is set so Next works without a new pick.
                    if (activity.answeredQuestions.size > 0) {
                        for (i in 0 until activity.answeredQuestions.size) {
                            if (activity.answeredQuestions[i] == activity.currentQuestion) {
                                activity.disableOptions()
                                activity.showPickedFeedback()
                                activity.answered = true
                            }
                        }
                    } else {
                        optionOneView.isEnabled = true
                        optionTwoView.isEnabled = true
                        optionThree.isEnabled = true
                        optionFour.isEnabled = true
                    }

                } else {
                    // After the last question the questions view is hidden, and either the result
                    // is shown or, with no questions, the user is sent back to
                    // AppNavigationActivity.
                    questionsScroll?.visibility = View.GONE
                    if (activity.totalQuestions > 0) {
                        activity.analytics?.logEvent("hq_detail_result_screen_viewed", Bundle())
                        activity.cleverTap?.pushEvent("Health Quiz Detail Result Screen Viewed")
                        resultScroll?.visibility = View.VISIBLE
                        // Score percentage: 8 of 10 gives 80, which is above 70, so "You nailed
                        // it"; 7 of 10 gives exactly 70 and 6 of 10 gives 60, both "You could do
                        // better"; 5 of 10 gives 50, which is not above 50, so "Better luck next
                        // time".
                        val attempt = activity.totalCorrectAnswers / activity.totalQuestions * 100
                        val response = if (attempt > 70.0f) {
                            "You nailed it"
                        } else if (attempt > 50.0f) {
                            "You could do better"
                        } else {
                            "Better luck next time"
                        }
                        nailedItView?.text = response

                        // With 7 correct out of 10 the text reads "You got 7/10 answers correct."
                        val correctAnsText = "You got " + activity.totalCorrectAnswers.toInt() + "/" + activity.totalQuestions.toInt() + " answers correct."
                        correctAnswersView?.text = correctAnsText
                    } else {
                        var intent = Intent(activity,  AppNavigationActivity::class.java).putExtra("DontShowReview", true)
                        if (DriefCaseApplication.useAppNavigation())
                            intent = Intent(activity,  AppNavigationActivity::class.java).putExtra("DontShowReview", true)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }
            } else {
                // Without a pick the question stays in place and the select-option error is shown;
                // option clicks hide it again.
                selectOptionError?.visibility = View.VISIBLE
            }
        } catch (e: Exception) { }
    }

    /**
     * Steps back one question without requiring a pick. It clears and refills the option texts,
     * sets the visibility of options three and four both ways, adjusts the arrows and replays the
     * feedback of an answered question. Exceptions inside are caught and dropped, leaving the
     * views as far as they were updated.
     */
    private fun onPrevClicked(optionThree: TextView, optionFour: TextView, activity: HealthQuizQuestionActivity, selectOptionError: TextView?, optionOneView: TextView, optionTwoView: TextView, prevArrow: CircleLeftArrow, nextArrow: CircleRightArrow?, v: View) {
        try {
            // Cleared before refilling for the same reason as in onNextClicked: only answers of
            // order 3 or 4 put text back.
            optionThree.text = ""
            optionFour.text = ""
            activity.analytics?.logEvent("hq_detail_caret_left_button_clicked", Bundle())
            activity.cleverTap?.pushEvent("Health Quiz Detail Caret Left Button Clicked")
            selectOptionError?.visibility = View.GONE
            // answered is reset here and set again below only if the question reached has a
            // recorded pick.
            activity.answered = false
            optionOneView.isEnabled = true
            optionTwoView.isEnabled = true
            optionThree.isEnabled = true
            optionFour.isEnabled = true

            activity.resetOptionColors()
            // The previous arrow is hidden on question 1, which keeps this decrement from going
            // below 1 through the arrow in normal use.
            activity.currentQuestion--

            if (activity.currentQuestion <= activity.totalQuestions || activity.currentQuestion > 1) {
                val number = "#" + activity.currentQuestion + "/" + activity.totalQuestions.toInt()
                activity.questionCountView?.text = number

                activity.questionTextView?.text = Html.fromHtml(
                    activity.questions[activity.currentQuestion - 1].question
                )

                if (activity.questions[activity.currentQuestion - 1].image == "") {
                    activity.questionImage?.let {
                        Glide.with(activity)
                            .load(activity.quizLogo)
                            .apply(RequestOptions())
                            .into(it)
                    }
                } else {
                    activity.questionImage?.let {
                        Glide.with(activity)
                            .load(activity.questions[activity.currentQuestion - 1].image)
                            .apply(RequestOptions())
                            .into(it)
                    }
                }

                for (i in 0 until activity.answers.size) {
                    if (activity.answers[i].questionId == activity.questions[activity.currentQuestion - 1].id) {
                        when (activity.answers[i].order) {
                            "1" -> optionOneView.text = Html.fromHtml(activity.answers[i].answer)
                            "2" -> optionTwoView.text = Html.fromHtml(activity.answers[i].answer)
                            "3" -> {
                                optionThree.text = Html.fromHtml(activity.answers[i].answer)
                                optionThree.visibility = View.VISIBLE
                            }
                            "4" -> {
                                optionFour.text = Html.fromHtml(activity.answers[i].answer)
                                optionFour.visibility = View.VISIBLE
                            }
                        }
                    }
                }

                // Unlike onNextClicked, visibility is set in both directions here, so an option
                // hidden on a later question shows again if this question fills it.
                if (optionThree.text == "") {
                    optionThree.visibility = View.GONE
                } else {
                    optionThree.visibility = View.VISIBLE
                }

                if (optionFour.text == "") {
                    optionFour.visibility = View.GONE
                } else {
                    optionFour.visibility = View.VISIBLE
                }

                // On question 1 of a longer quiz the previous arrow is hidden and the next arrow
                // shown; a one-question quiz keeps its arrows unchanged.
                if (activity.currentQuestion == 1 && activity.currentQuestion != activity.totalQuestions.toInt()) {
                    prevArrow.visibility = View.GONE
                    nextArrow?.visibility = View.VISIBLE
                }
                // For a ten-question quiz, moving back to any question below 10 makes the next
                // arrow visible.
                if (activity.currentQuestion < activity.totalQuestions && activity.totalQuestions.toInt() != 1) {
                    nextArrow?.visibility = View.VISIBLE
                }

                // Same replay as in onNextClicked: a previously answered question is locked and
                // recoloured without scoring, and answered is set so Next can advance.
                if (activity.answeredQuestions.size > 0) {
                    for (i in 0 until activity.answeredQuestions.size) {
                        if (activity.answeredQuestions[i] == activity.currentQuestion) {
                            activity.disableOptions()
                            activity.showPickedFeedback()
                            activity.answered = true
                        }
                    }
                } else {
                    optionOneView.isEnabled = true
                    optionTwoView.isEnabled = true
                    optionThree.isEnabled = true
                    optionFour.isEnabled = true
                }
            }
        } catch (e: Exception) {
        }
    }
    /**
     * setBackgroundColor leaves each option with a ColorDrawable background, which the feedback
     * methods cast and compare against this same default colour.
     */
    private fun resetOptionColors() {
        optionOneView?.setBackgroundColor(resources.getColor(R.color.quiz_options_bg))
        optionTwoView?.setBackgroundColor(resources.getColor(R.color.quiz_options_bg))
        optionThreeView?.setBackgroundColor(resources.getColor(R.color.quiz_options_bg))
        optionFourView?.setBackgroundColor(resources.getColor(R.color.quiz_options_bg))
    }
    /**
     * Repeats the colours of the pick stored for the current question with isClicked false, so
     * totalCorrectAnswers is unchanged; with no stored pick the map lookup gives null and nothing
     * is coloured.
     */
    private fun showPickedFeedback() {
        when (pickedOptions[currentQuestion]) {
            1 -> showFeedbackOptionOne(false)
            2 -> showFeedbackOptionTwo(false)
            3 -> showFeedbackOptionThree(false)
            4 -> showFeedbackOptionFour(false)
        }
    }
    /**
     * Disabling all four options stops a second pick on the shown question; Next, Prev and the
     * handlers re-enable them when a new question is shown.
     */
    private fun disableOptions() {
        optionOneView?.isEnabled = false
        optionTwoView?.isEnabled = false
        optionThreeView?.isEnabled = false
        optionFourView?.isEnabled = false
    }

    // Highlights the correct option; option one is marked wrong if it stayed unhighlighted,
    // otherwise a fresh pick counts as a correct answer.
    private fun showFeedbackOptionOne(isClicked: Boolean) {
        // Colours every option whose answer for the current question has correct "1", so a
        // question with two correct answers gets two highlighted options.
        for (i in answers.indices) {
            if (answers[i].questionId == questions[currentQuestion - 1].id) {
                when {
                    answers[i].order == "1" && answers[i].correct == "1" -> {
                        optionOneView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "2" && answers[i].correct == "1" -> {
                        optionTwoView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "3" && answers[i].correct == "1" -> {
                        optionThreeView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "4" && answers[i].correct == "1" -> {
                        optionFourView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                }
            }
        }

        // The cast depends on resetOptionColors having run first, which gives the view a
        // ColorDrawable background.
        val selectedColor = (optionOneView?.background as ColorDrawable).color
        val defaultColor = resources.getColor(R.color.quiz_options_bg)

        // Example: if order 3 is correct and option one was picked, option three is painted
        // correct, option one still has the default colour and is painted wrong, and the score
        // does not change.
        if (selectedColor == defaultColor) {
            optionOneView?.setBackgroundColor(resources.getColor(R.color.quiz_wrong_ans_bg))
        } else if (isClicked) {
            totalCorrectAnswers++
        }
    }
    /**
     * Works as showFeedbackOptionOne with option two as the picked view: it highlights the correct
     * options, then either marks option two wrong or, on a fresh pick of a correct option two,
     * adds one to the score.
     */
    private fun showFeedbackOptionTwo(isClicked: Boolean) {
        for (i in answers.indices) {
            if (answers[i].questionId == questions[currentQuestion - 1].id) {
                when {
                    answers[i].order == "2" && answers[i].correct == "1" -> {
                        optionTwoView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "1" && answers[i].correct == "1" -> {
                        optionOneView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "3" && answers[i].correct == "1" -> {
                        optionThreeView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "4" && answers[i].correct == "1" -> {
                        optionFourView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                }
            }
        }

        val selectedColor = (optionTwoView?.background as ColorDrawable).color
        val defaultColor = resources.getColor(R.color.quiz_options_bg)

        if (selectedColor == defaultColor) {
            optionTwoView?.setBackgroundColor(resources.getColor(R.color.quiz_wrong_ans_bg))
        } else if (isClicked) {
            totalCorrectAnswers++
        }
    }
    /**
     * Works as showFeedbackOptionOne with option three as the picked view; if order 3 is marked
     * correct, a fresh pick of option three raises totalCorrectAnswers by one.
     */
    private fun showFeedbackOptionThree(isClicked: Boolean) {
        for (i in answers.indices) {
            if (answers[i].questionId == questions[currentQuestion - 1].id) {
                when {
                    answers[i].order == "3" && answers[i].correct == "1" -> {
                        optionThreeView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "2" && answers[i].correct == "1" -> {
                        optionTwoView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "1" && answers[i].correct == "1" -> {
                        optionOneView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "4" && answers[i].correct == "1" -> {
                        optionFourView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                }
            }
        }

        val selectedColor = (optionThreeView?.background as ColorDrawable).color
        val defaultColor = resources.getColor(R.color.quiz_options_bg)

        if (selectedColor == defaultColor) {
            optionThreeView?.setBackgroundColor(resources.getColor(R.color.quiz_wrong_ans_bg))
        } else if (isClicked) {
            totalCorrectAnswers++
        }
    }
    /**
     * Works as showFeedbackOptionOne with option four as the picked view; replaying with isClicked
     * false only recolours and never changes the score.
     */
    private fun showFeedbackOptionFour(isClicked: Boolean) {
        for (i in answers.indices) {
            if (answers[i].questionId == questions[currentQuestion - 1].id) {
                when {
                    answers[i].order == "4" && answers[i].correct == "1" -> {
                        optionFourView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "2" && answers[i].correct == "1" -> {
                        optionTwoView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "1" && answers[i].correct == "1" -> {
                        optionOneView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                    answers[i].order == "3" && answers[i].correct == "1" -> {
                        optionThreeView?.setBackgroundColor(resources.getColor(R.color.quiz_correct_ans_bg))
                    }
                }
            }
        }

        val selectedColor = (optionFourView?.background as ColorDrawable).color
        val defaultColor = resources.getColor(R.color.quiz_options_bg)

        if (selectedColor == defaultColor) {
            optionFourView?.setBackgroundColor(resources.getColor(R.color.quiz_wrong_ans_bg))
        } else if (isClicked) {
            totalCorrectAnswers++
        }
    }

    /**
     * The back key and the on-screen back button test the result view differently: the key leaves
     * the result only when it is visible, while the button leaves the quiz only when the result
     * view exists and is hidden.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        // Only the back key takes this path. From the result view it
        // returns to the questions with answered set and options locked, so Next shows the result
        // again without a new pick.
        if (resultScroll != null && resultScroll!!.visibility == View.VISIBLE) {
            resultScroll?.visibility = View.GONE
            questionsScroll?.visibility = View.VISIBLE
            answered = true
            disableOptions()
            return true
        }

        // Outside the result view the back key opens AppNavigationActivity with the DontShowReview
        // extra set to true and finishes this activity.
        var intent = Intent(this,  AppNavigationActivity::class.java)
            .putExtra("DontShowReview", true)
        if (DriefCaseApplication.useAppNavigation())
            intent = Intent(this,  AppNavigationActivity::class.java).putExtra("DontShowReview", true)
        startActivity(intent)
        finish()
        // After finishing, the key event is still passed to the superclass and its result is
        // returned.
        return super.onKeyDown(keyCode, event)
    }

}
