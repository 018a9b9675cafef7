package com.valvavo.flextutor.pojo;

/**
 * Describes a test by id, name, data and the type field test_ype.
 */
public class TestInfo {

    private String test_id,test_name,test_data,test_ype;

    public TestInfo(String test_id, String test_name, String test_data, String test_ype) {
        this.test_id = test_id;
        this.test_name = test_name;
        this.test_data = test_data;
        this.test_ype = test_ype;
    }

    public String getTest_ype() {
        return test_ype;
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
