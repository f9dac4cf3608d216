/*
 * Stand-in for the game SDK host's answer to a login it checked.
 */
package com.tanwan.gamesdk.net.model;

public class GetTokenResult {}
