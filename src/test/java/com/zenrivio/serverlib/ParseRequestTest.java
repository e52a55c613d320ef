package com.zenrivio.serverlib;

import static org.junit.Assert.assertEquals;

import com.zenrivio.anytrans.DesktopSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "/file" only names the file model for ?category downloads; called alone it names no method.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseRequestTest {

    @Test
    public void fileRouteWithoutMethodIsNotFoundInsteadOfAServerError() throws Exception {
        DesktopSide.startServers();
        assertEquals(404, DesktopSide.get("/file").code);
        assertEquals(404, DesktopSide.post("/file", "{}").code);
    }
}
