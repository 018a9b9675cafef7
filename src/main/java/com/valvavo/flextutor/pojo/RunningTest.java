/*
 * Holds one four-option question from a running test, together with which options the user has
 * selected. The content fields are set once in the constructor and only have getters. The four
 * selection flags are the only state that changes after construction. ViewPagerFragment reads the
 * flags in init and writes them from its click listeners. Being Serializable is what lets that
 * fragment put the object into its arguments.
 */
package com.valvavo.flextutor.pojo;

import java.io.Serializable;

public class RunningTest implements Serializable {

    private String id, test_id, question, option1, option2, option3, option4, correct_answer, comment, date_added, question_type;
    /**
     * All four flags start false. Their setters do not touch one another, so ViewPagerFragment
     * clears the other three flags itself on each click.
     */
    private boolean isOption1Select, isOption2Select, isOption3Select, isOption4Select;

    /**
     * Takes question_type as the last argument, unlike MediaTest, which takes it third. Eleven
     * Strings in a row, so swapped arguments still compile.
     */
    public RunningTest(String id, String test_id, String question, String option1, String option2, String option3, String option4, String correct_answer, String comment, String date_added, String question_type) {
        this.id = id;
        this.test_id = test_id;
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.correct_answer = correct_answer;
        this.comment = comment;
        this.date_added = date_added;
        this.question_type = question_type;
        isOption1Select = false;
        isOption2Select = false;
        isOption3Select = false;
        isOption4Select = false;
    }

    public void setOption1Select(boolean option1Select) {
        isOption1Select = option1Select;
    }

    public void setOption2Select(boolean option2Select) {
        isOption2Select = option2Select;
    }

    public void setOption3Select(boolean option3Select) {
        isOption3Select = option3Select;
    }

    public void setOption4Select(boolean option4Select) {
        isOption4Select = option4Select;
    }

    public boolean isOption1Select() {
        return isOption1Select;
    }

    public boolean isOption2Select() {
        return isOption2Select;
    }

    public boolean isOption3Select() {
        return isOption3Select;
    }

    public boolean isOption4Select() {
        return isOption4Select;
    }

    public String getId() {
        return id;
    }

    public String getTest_id() {
        return test_id;
    }

    public String getQuestion() {
        return question;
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

    public String getCorrect_answer() {
        return correct_answer;
    }

    public String getComment() {
        return comment;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getQuestion_type() {
        return question_type;
    }
}
