/*
 * Holds one test question and the user's answer to it in a single Serializable object. The content
 * is question type, question, image, four options, correct and incorrect feedback, points, correct
 * answer, comment and date, all kept as strings. The answer state is four option flags, two
 * true/false flags and a fill-in text. The constructor takes the content and starts the answer
 * state empty. The plain setters and getters change one field each, with no checks. No field is
 * transient, so serializing the object keeps the answer state along with the content.
 */
package com.valvavo.flextutor.pojo;

import java.io.Serializable;

public class MediaTest implements Serializable {

    /**
     * Every content field is a String, points included, so any arithmetic on it needs parsing
     * first. The constructor takes these fields in this same order.
     */
    private String id, test_id, question_type, question, image, option1, option2, option3, option4, correct_feedback, incorrect_feedback, points,
            correctAnswer, comment, date_added;

    /**
     * These six flags are independent. Nothing here keeps only one option or one true/false choice
     * set; whoever sets one flag must clear the others.
     */
    private boolean isOption1Selected, isOption2Selected, isOption3Selected, isOption4Selected, tfOption1Selected, tfOption2Selected;
    /**
     * Starts as an empty string, not null, so callers can use it without a null check until
     * setFillText is given null.
     */
    private String fillText;

    /**
     * Fifteen String parameters in a row, so swapped arguments still compile. This order puts
     * question_type third, while RunningTest's constructor takes it last.
     */
    public MediaTest(String id, String test_id, String question_type, String question, String image, String option1, String option2, String option3, String option4, String correct_feedback, String incorrect_feedback, String points, String correctAnswer, String comment, String date_added) {
        this.id = id;
        this.test_id = test_id;
        this.question_type = question_type;
        this.question = question;
        this.image = image;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.correct_feedback = correct_feedback;
        this.incorrect_feedback = incorrect_feedback;
        this.points = points;
        this.correctAnswer = correctAnswer;
        this.comment = comment;
        this.date_added = date_added;

        // A new question starts unanswered: no option is selected, no true/false choice is made
        // and the fill-in text is empty.
        this.isOption1Selected = false;
        this.isOption2Selected = false;
        this.isOption3Selected = false;
        this.isOption4Selected = false;
        this.tfOption1Selected = false;
        this.tfOption2Selected = false;
        this.fillText = "";
    }

    public boolean isTfOption1Selected() {
        return tfOption1Selected;
    }

    public boolean isTfOption2Selected() {
        return tfOption2Selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public void setCorrect_feedback(String correct_feedback) {
        this.correct_feedback = correct_feedback;
    }

    public void setIncorrect_feedback(String incorrect_feedback) {
        this.incorrect_feedback = incorrect_feedback;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    /**
     * Sets only this flag. The other three option setters follow the same rule, so clearing the
     * previous choice is up to the caller.
     */
    public void setOption1Selected(boolean option1Selected) {
        isOption1Selected = option1Selected;
    }

    public void setOption2Selected(boolean option2Selected) {
        isOption2Selected = option2Selected;
    }

    public void setOption3Selected(boolean option3Selected) {
        isOption3Selected = option3Selected;
    }

    public void setOption4Selected(boolean option4Selected) {
        isOption4Selected = option4Selected;
    }

    public void setTfOption1Selected(boolean tfOption1Selected) {
        this.tfOption1Selected = tfOption1Selected;
    }

    public void setTfOption2Selected(boolean tfOption2Selected) {
        this.tfOption2Selected = tfOption2Selected;
    }

    /**
     * Stores whatever it is given, including null, and getFillText then returns it as is.
     */
    public void setFillText(String fillText) {
        this.fillText = fillText;
    }

    public String getFillText() {
        return fillText;
    }

    public boolean isOption1Selected() {
        return isOption1Selected;
    }

    public boolean isOption2Selected() {
        return isOption2Selected;
    }

    public boolean isOption3Selected() {
        return isOption3Selected;
    }

    public boolean isOption4Selected() {
        return isOption4Selected;
    }

    public String getId() {
        return id;
    }

    public String getTest_id() {
        return test_id;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public String getQuestion() {
        return question;
    }

    public String getImage() {
        return image;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public String getCorrect_feedback() {
        return correct_feedback;
    }

    public String getIncorrect_feedback() {
        return incorrect_feedback;
    }

    public String getPoints() {
        return points;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getComment() {
        return comment;
    }

    public String getDate_added() {
        return date_added;
    }

}
