/*
 * Plain holder for one quiz question; every field is a string that starts empty.
 */
package apps.driefcase.com.model

class HealthQuizQuestionsDataModel {
    var id: String = ""
    var question: String = ""
    var image: String = ""
    var hint: String = ""
}
