package com.example.jsonclient;

/**
 * Params used to instantiate JSONClient
 */
public class JSONRPCParams
{
    /**
     * JSONRPC versions to support
     */
    public enum Versions
    {
        VERSION_1,
        VERSION_2,
    }
}
