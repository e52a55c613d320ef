package com.zenrivio.anytrans.market.schoolmarket;

/**
 * Reply of the campaign status request. No caller reads any of its fields.
 */
public class SchoolMarketStatusRespData {
}
