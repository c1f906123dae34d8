/*
 * Plain holder for one quiz's display data; all fields, counts and ids included, are strings that
 * start empty.
 */
package apps.driefcase.com.model

class HealthQuizChildModel {
    var quizTitle:String = ""
    var quizLogo:String = ""
    var quizQuestionCount:String = ""
    var quizId:String = ""
    var quizDescription:String = ""
    var quizResult:String = ""
}
