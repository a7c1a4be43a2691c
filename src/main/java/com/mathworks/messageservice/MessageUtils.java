package com.mathworks.messageservice;

public class MessageUtils {
    public static boolean isChannelValid(String channel) {
        if (channel.contains(" ")) {
            return false;
        }
        
        if (channel.contains("*") || channel.contains("**")) {
            if (channel.lastIndexOf("*") != channel.length() - 1) {
                return false;
            }
        }
        
        if (channel.charAt(0) != '/') {
            return false;
        }
        
        if (channel.charAt(channel.length() - 1) == '/') {
            return false;
        }
        
        return true;
    }
}
