package com.renritor.platform.api.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renritor.platform.api.demo.model.GiftBagVo;
import com.renritor.platform.api.demo.model.entity.GiftBagInfo;
import com.renritor.platform.base.config.PlatformConfig;
import com.renritor.platform.net.base.ProtocolType.ResponseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.backend.Backend;

/**
 * The platform's gift-bag list as a library caller runs it, host from GAME_HOST_IP, against the backend stand-in:
 * page 1 gives ten bags and a next page, page 2 the rest; an unreachable host gives ERROR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AllGiftBagRequestTest {
	private Backend backend;

	@Before
	public void start() throws Exception {
		backend = Backend.start();
		PlatformConfig.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void pagesOfTenThenTheRestAndErrorWhenUnreachable() throws Exception {
		PlatformConfig.setValue("GAME_HOST_IP", "http://test-server.example:9580/gameapp/");
		GiftBagVo first = page(1, ResponseEvent.SUCCESS);
		assertTrue(first.isSuccess() && first.isHasNextPage());
		assertEquals(10, first.getGiftBagVos().size());
		GiftBagVo second = page(2, ResponseEvent.SUCCESS);
		assertFalse(second.isHasNextPage());
		Set<Long> ids = new HashSet<Long>();
		for (GiftBagVo page : new GiftBagVo[] { first, second }) {
			for (GiftBagInfo bag : page.getGiftBagVos()) {
				assertTrue(bag.getIconPath(), bag.getIconPath().startsWith(page.getBoxpicDomain()));
				ids.add(bag.getId());
			}
		}
		// the rest: bags that page 1 did not give
		assertEquals(10 + second.getGiftBagVos().size(), ids.size());

		PlatformConfig.setValue("GAME_HOST_IP", "http://test-server.example:1/gameapp/");
		page(1, ResponseEvent.ERROR);
	}

	/** Runs the request for a page and waits for its end, which must be the given event. */
	private static GiftBagVo page(int page, ResponseEvent expected) throws Exception {
		BlockingQueue<Object[]> ends = new LinkedBlockingQueue<Object[]>();
		AllGiftBagRequest request = new AllGiftBagRequest((event, result) -> {
			if (event != ResponseEvent.START) {
				ends.add(new Object[] { event, result });
			}
		});
		request.userId = "13800000071";
		request.page = page;
		request.exec(null);
		Object[] end = ends.poll(20, TimeUnit.SECONDS);
		assertEquals(expected, end[0]);
		return (GiftBagVo) end[1];
	}
}
