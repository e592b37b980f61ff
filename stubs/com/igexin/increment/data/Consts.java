// Stand-in for the Getui increment module's constants: the verify code sent with the install broadcast.
package com.igexin.increment.data;

public class Consts {

    public static String verifyCode = "";
}
