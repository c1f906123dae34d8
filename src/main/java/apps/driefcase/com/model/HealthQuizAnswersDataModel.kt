/*
 * Plain holder for one quiz answer; every field is a string that starts empty.
 */
package apps.driefcase.com.model

class HealthQuizAnswersDataModel {
    var id:String = ""
    var questionId:String = ""
    var image:String = ""
    var answer:String = ""
    var correct:String = ""
    var order:String = ""
}
