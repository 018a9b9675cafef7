/*
 * One test attempt: score id, test name, attempt date and marks, all kept as strings. Only the
 * selection flag can change after construction, and it starts false.
 */
package com.valvavo.flextutor.pojo;

public class Score {

    private String scoreId, testName, attemptDate, marks;
    /**
     * Changed only through setSelected and not tied to any other field.
     */
    private boolean isSelected;

    public Score(String scoreId, String testName, String attemptDate, String marks) {
        this.scoreId = scoreId;
        this.testName = testName;
        this.attemptDate = attemptDate;
        this.marks = marks;
        this.isSelected = false;
    }

    public String getScoreId() {
        return scoreId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTestName() {
        return testName;
    }

    public String getAttemptDate() {
        return attemptDate;
    }

    public String getMarks() {
        return marks;
    }
}
