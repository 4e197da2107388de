/*
 * Keeps tickets in memory, each holding caller data and a sliding expiry, under a random id.
 * createAndSaveTicket stores a ticket only if its expiry lies in the future and schedules a
 * TimeCheck to run after the ttl plus one second. findTicket sets a new expiry of now plus the
 * same ttl and schedules another check. A TimeCheck removes the ticket only if the current expiry
 * has passed, so checks scheduled before a renewal leave it in place.
 */
package cn.synorix.liankong.sdk.reader.service;

import cn.synorix.liankong.sdk.reader.model.Ticket;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class StoreService<D> {

    private static final Logger log = LoggerFactory.getLogger(StoreService.class);

    private final Map<String, Ticket<D>> ticketMap = new ConcurrentHashMap<>();

    /**
     * Eight threads run the TimeCheck tasks, and every lookup queues one more task.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(8);

    public Ticket<D> createAndSaveTicket(D data, long expireTime) {

        Ticket<D> ticket = new Ticket<>();
        ticket.setData(data);
        // A UUID with its hyphens removed, i.e. 32 hex characters.
        ticket.setId(UUID.randomUUID().toString().replaceAll("\\-", ""));

        long ttl = 0;
        // If the expiry is at or before now, the ticket is returned with an id but never stored,
        // so findTicket returns null for it.
        if ((ttl = expireTime - System.currentTimeMillis()) > 0) {
            TimeCheck timeChecker = new TimeCheck(ticket);
            log.info("添加阅读超时任务：{}, ttl: {}", ticket.getId(), ttl);
            ticket.setExpireTime(expireTime);
            ticket.setTtl(ttl);
            ticketMap.put(ticket.getId(), ticket);
            scheduledExecutorService.schedule(timeChecker, ttl + 1000, TimeUnit.MILLISECONDS);
        }


        return ticket;

    }

    public Ticket<D> findTicket(String ticketId) {
        Ticket<D> dTicket = ticketMap.get(ticketId);

        if (dTicket == null) {
            return null;
        }

        Long ttl = dTicket.getTtl();

        // With ttl 300000 and a lookup at time t, the expiry becomes t+300000 and the new check
        // runs at about t+301000.
        Long newExpireTime = System.currentTimeMillis() + ttl;

        //重置过期时间
        dTicket.setExpireTime(newExpireTime);

        scheduledExecutorService.schedule(new TimeCheck(dTicket), ttl + 1000, TimeUnit.MILLISECONDS);
        log.info("添加阅读超时任务：{}, ttl: {}", dTicket.getId(), ttl);
        dTicket.setTtl(ttl);
        ticketMap.put(ticketId, dTicket);

        return ticketMap.get(ticketId);
    }

    public Ticket<D> createAndSaveTicket(D form, long expireTime, MultipartFile file) throws IOException {

        Ticket<D> ticket = createAndSaveTicket(form, expireTime);

        ticket.getId();

        file.getInputStream();

        long ttl = -1;
        if ((ttl = expireTime - System.currentTimeMillis()) > 0) {
            TimeCheck timeChecker = new TimeCheck(ticket);
            log.info("添加阅读超时任务：{}, ttl: {}", ticket.getId(), ttl);
            scheduledExecutorService.schedule(timeChecker, ttl + 5000, TimeUnit.MILLISECONDS);
        }

        return null;
    }

    class TimeCheck implements Runnable {

        private Ticket ticket;

        public TimeCheck(Ticket ticket) {
            this.ticket = ticket;
        }

        @Override
        public void run() {
            // The extra second in the delay means that, without a renewal in between, now exceeds
            // the expiry when the check runs.
            Long expireTime = ticket.getExpireTime();
            long now = System.currentTimeMillis();
            String ticketId = ticket.getId();

            if (now > expireTime) {
                ticketMap.remove(ticketId);
                log.info("{} 已过期", ticketId);
            } else {
                log.info("当前过期时间已经被重置：{}", ticketId);
            }
        }
    }
}
