/*
 * Four strings (first name, last name, email, code) exposed through getters only; none of the
 * class's own methods assigns them.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjClentSend57Register implements Serializable {

    private String firstName;
    private String lastName;
    private String email;
    private String code;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCode() {
        return code;
    }
}
