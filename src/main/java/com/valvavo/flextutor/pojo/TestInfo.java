/*
 * Once constructed, the four strings never change: there are getters but no setters. The
 * constructor takes id, name, data and type in that order and does not check for null.
 */
package com.valvavo.flextutor.pojo;

/**
 * Describes a test by id, name, data and type.
 */
public class TestInfo {

    private String test_id,test_name,test_data,test_type;

    public TestInfo(String test_id, String test_name, String test_data, String test_type) {
        this.test_id = test_id;
        this.test_name = test_name;
        this.test_data = test_data;
        this.test_type = test_type;
    }

    public String getTest_type() {
        return test_type;
    }

    public String getTest_id() {
        return test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public String getTest_data() {
        return test_data;
    }
}
