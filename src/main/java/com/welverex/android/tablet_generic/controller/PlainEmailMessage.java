/*
 * Value holder for an email's sender, recipient, name, body, subject and app password. All values
 * are set by the constructor, and only the name has a setter.
 */
package com.welverex.android.tablet_generic.controller;

public class PlainEmailMessage {

    String _name;
    String _from;
    String _to;
    String _body;
    String _pwd;
    String _subject;

    /**
     * The message argument is stored as the body and appPwd as the password, in a different order
     * from the fields.
     */
    public PlainEmailMessage(String from, String to, String name, String message, String subject,  String appPwd)
    {
        _name = name;
        _from = from;
        _to = to;
        _body = message;
        _pwd = appPwd;
        _subject = subject;
    }

    public String getName()
    {
        return _name;
    }
    public void setName(String value)
    {
        _name = value;
    }

    public String getTo()
    {
        return _to;
    }

    public String getFrom()
    {
        return _from;
    }

    public String getPwd()
    {
        return _pwd;
    }
    public String getBody()
    {
        return _body;
    }
    public String getSubject()
    {
        return _subject;
    }
}
